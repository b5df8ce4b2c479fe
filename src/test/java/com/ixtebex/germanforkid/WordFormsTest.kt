/*
 * Checks two word lessons. PluralNounsForm must lay out its title, list nouns with their plurals,
 * and play the matching audio file when a row's buttons are tapped. CompoundWordForm prompts for
 * each part of a compound word in turn: a part picked out of order leaves the prompt unchanged.
 * Once both parts are picked, it shows the whole word, plays its sound and adds one point to the
 * score.
 */
package com.ixtebex.germanforkid

import android.view.View
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import app.vocab.Celebrations
import app.vocab.UserPrefs
import com.ixtebex.germanforkid.funnyui.CompoundWordForm
import com.ixtebex.germanforkid.funnyui.PluralNounsForm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.ixtebex.germanforkid.R.id as Ids

/** The lessons that CuteLessonsForm's rows 12 and 13 open: plural nouns and compound words. */
@RunWith(RobolectricTestRunner::class)
class WordFormsTest {
    @Before
    fun device() {
        Screens.prepareDevice()
        Screens.recordPlayers()
    }

    @Test
    fun pluralNounsShowEachNounWithItsPluralAndSayThem() {
        val screen = Screens.start(PluralNounsForm::class.java)
        // findViewsWithText fills the list with every view whose text contains the phrase,
        // ignoring case, so single() requires exactly one such view.
        val title = ArrayList<View>().also { screen.window.decorView.findViewsWithText(it, "Plural nouns", View.FIND_VIEWS_WITH_TEXT) }
        // A width above 0 shows that the title was laid out and not squeezed away.
        assertTrue(title.single().width > 0)
        assertTrue(Screens.texts(screen).containsAll(listOf("der Hund", "die Hunde", "die Katze", "die Katzen")))
        val rows = screen.findViewById<ListView>(Ids.listView)
        // Row 1 is the cat row: its plural word button must play "cats".
        rows.getChildAt(1).findViewById<View>(Ids.btnWordP).tap()
        assertTrue(Screens.playing("audio/cats.mp3"))
        // Row 0's singular picture button must play "dog".
        rows.getChildAt(0).findViewById<View>(Ids.btnImageS).tap()
        assertTrue(Screens.playing("audio/dog.mp3"))
    }

    @Test
    fun compoundWordsArePickedPartByPartAndShowTheWholeWord() {
        val screen = Screens.start(CompoundWordForm::class.java)
        val pictures = listOf(Ids.imgPic1, Ids.imgPic2, Ids.imgPic3, Ids.imgPic4).map { screen.findViewById<ImageButton>(it) }
        val prompt = screen.findViewById<TextView>(Ids.txtCompoundWord)
        val items = Celebrations.loadQuizItems(screen)
        for (round in 1..2) {
            // The current item is the one whose first part is the prompt, so rounds may come in
            // any order.
            val item = items.single { it.wordParts[0].word == prompt.text }
            val (first, second) = item.wordParts
            // The second part picked first is wrong: the prompt stays on the first part.
            pictures.single { it.tag == second.word }.tap()
            assertEquals(first.word, prompt.text)
            pictures.single { it.tag == first.word }.tap()
            // A correct first part moves the prompt on to the second part.
            assertEquals(second.word, prompt.text)
            pictures.single { it.tag == second.word }.tap()
            assertEquals(item.word, screen.findViewById<TextView>(Ids.txtCompoundWordFinal).text)
            assertEquals(View.VISIBLE, screen.findViewById<View>(Ids.relCompound).visibility)
            assertTrue(Screens.playing("audio/${item.sound}.mp3"))
            // The score is read after each round and must equal the round number, one point per
            // compound word.
            assertEquals(round, UserPrefs.getScore(screen))
            screen.findViewById<View>(Ids.btnNext).tap()
        }
    }
}
