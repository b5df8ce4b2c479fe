/*
 * Checks TopicActionsForm, the per-topic game menu that is opened with a "Topic" extra. One test
 * records words and checks the Spanish, German and Turkish labels, the per-game progress bars and
 * their percentages, and which locks each topic shows. Another fills every Landmarks word and
 * expects the word-game bar at 100%. The menu test taps each entry and requires the started
 * screen's class and its exact extras. The last test bookmarks topics from this menu and then
 * reads the list back from FunController started with "bookmarked" true.
 */
package com.ixtebex.germanforkid

import android.app.Activity
import android.view.View
import android.widget.GridView
import android.widget.ProgressBar
import android.widget.TextView
import app.vocab.Celebrations
import app.vocab.Topic
import app.vocab.UserPrefs
import com.ixtebex.germanforkid.funnyui.DictationForm
import com.ixtebex.germanforkid.funnyui.GameEasyForm
import com.ixtebex.germanforkid.funnyui.GameHardForm
import com.ixtebex.germanforkid.funnyui.GameMediumForm
import com.ixtebex.germanforkid.funnyui.HangmanForm
import com.ixtebex.germanforkid.funnyui.MatchGameForm
import com.ixtebex.germanforkid.funnyui.MatchGameNewForm
import com.ixtebex.germanforkid.funnyui.MatchTheHalvesForm
import com.ixtebex.germanforkid.funnyui.ObjectListForm
import com.ixtebex.germanforkid.funnyui.OddOneOutForm
import com.ixtebex.germanforkid.funnyui.PictureMemoryForm
import com.ixtebex.germanforkid.funnyui.PicturePickForm
import com.ixtebex.germanforkid.funnyui.PuzzleGameForm
import com.ixtebex.germanforkid.funnyui.ShuffledWordForm
import com.ixtebex.germanforkid.funnyui.SpeakForm
import com.ixtebex.germanforkid.funnyui.TopicActionsForm
import com.ixtebex.germanforkid.funnyui.VocabQuizForm
import com.ixtebex.germanforkid.funnyui.WordBalloonForm
import com.ixtebex.germanforkid.funnyui.WordGameNewForm
import com.ixtebex.germanforkid.funnyui.WordMatchingForm
import com.ixtebex.germanforkid.funnyui.WordTranslationQuizForm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A topic's game menu (TopicActionsForm), as FunController and CuteLessonsForm open it with "Topic". */
@RunWith(RobolectricTestRunner::class)
class TopicMenuTest {
    /** The device as home leaves it. */
    @Before
    fun device() {
        Screens.prepareDevice()
    }

    /**
     * Returns the visibility of each id in the order given, so one assertEquals can compare
     * several lock icons.
     */
    private fun Activity.shown(vararg ids: Int) = ids.map { findViewById<View>(it).visibility }

    @Test
    fun menuShowsLabelsProgressPerGameAndLocks() {
        val app = Screens.app
        UserPrefs.setLanguage(app, "es")
        val words = Celebrations.getTopicWords(app, "Animals")
        // The first three Animals words are recorded under "5", and words[0] is recorded once more
        // under "17".
        for (word in words.take(3)) Celebrations.getCache()!!.addWord(word, "animals", "5")
        Celebrations.getCache()!!.addWord(words[0], "animals", "17")

        // The expected values: the easy bar reads 3 of 10 and the hangman bar 1 of 10, which the
        // labels show as 30% and 10%.
        val animals = Screens.start(TopicActionsForm::class.java, "Topic" to "Animals")
        // The title is the topic name in upper case, and the other labels follow the Spanish
        // setting.
        assertEquals(listOf("ANIMALS", "Diccionario ilustrado", "Fácil", "Salva al mono"),
            listOf(R.id.txtTitle, R.id.lblDictionary, R.id.lblEasy, R.id.lblSaveMonkey).map { animals.text(it) })
        val easy = animals.findViewById<ProgressBar>(R.id.progressGameEasy)
        assertEquals(listOf(10, 3, 1), listOf(easy.max, easy.progress, animals.findViewById<ProgressBar>(R.id.progressHangman).progress))
        assertEquals(listOf("30%", "10%"), listOf(animals.text(R.id.txtProgressGameEasy), animals.text(R.id.txtProgressHangman)))
        // Animals has no visible lock on picture pick, word game or puzzle.
        assertEquals(List(3) { View.INVISIBLE }, animals.shown(R.id.lockPicturePick, R.id.lockWordGame, R.id.lockPuzzle))

        val alphabet = Screens.start(TopicActionsForm::class.java, "Topic" to "Alphabet")
        // For Alphabet, picture pick, word game and hangman are locked, the row held by
        // alphabetHiddenRow is removed from layout, and the puzzle lock stays hidden.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.INVISIBLE),
            alphabet.shown(R.id.lockPicturePick, R.id.lockWordGame, R.id.lockHangman, R.id.alphabetHiddenRow, R.id.lockPuzzle))
        // A visible lock goes with a disabled entry, so tapping picture pick on Alphabet starts
        // nothing.
        assertFalse(alphabet.findViewById<View>(R.id.menuPicturePick).isEnabled)

        // German speakers get no translation quiz; Colors has no puzzle.
        UserPrefs.setLanguage(app, "de")
        val colors = Screens.start(TopicActionsForm::class.java, "Topic" to "Colors")
        // Picture pick stays unlocked for Colors here, while the translation quiz and the puzzle
        // show their locks.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.INVISIBLE), colors.shown(R.id.lockWordTranslation, R.id.lockPuzzle, R.id.lockPicturePick))
        assertEquals("Bildwörterbuch", colors.text(R.id.lblDictionary))
        // The language is read when a screen starts, so a fresh TopicActionsForm is needed to see
        // the Turkish label.
        UserPrefs.setLanguage(app, "tr")
        assertEquals("Resimli sözlük", Screens.start(TopicActionsForm::class.java, "Topic" to "Colors").text(R.id.lblDictionary))
    }

    @Test
    fun wordGameBarIsFullWhenEveryWordThatTheWordGamePlaysIsPassed() {
        // Every Landmarks word is recorded under "9", which must bring the word-game percentage to
        // exactly 100%.
        for (word in Celebrations.getTopicWords(Screens.app, "Landmarks")) Celebrations.getCache()!!.addWord(word, "landmarks", "9")
        val menu = Screens.start(TopicActionsForm::class.java, "Topic" to "Landmarks")
        assertEquals("100%", menu.text(R.id.txtProgressWordGame))
    }

    @Test
    fun eachEntryStartsItsGameWithTheTopic() {
        val menu = Screens.start(TopicActionsForm::class.java, "Topic" to "Fruits")
        val entries = listOf(
            R.id.menuObjectList to ObjectListForm::class.java, R.id.menuSpeak to SpeakForm::class.java,
            R.id.menuDictation to DictationForm::class.java, R.id.menuPicturePick to PicturePickForm::class.java,
            R.id.menuGameEasy to GameEasyForm::class.java, R.id.menuGameMedium to GameMediumForm::class.java,
            R.id.menuGameHard to GameHardForm::class.java, R.id.menuWordGame to WordGameNewForm::class.java,
            R.id.menuShuffledWord to ShuffledWordForm::class.java, R.id.menuHangman to HangmanForm::class.java,
            R.id.menuVocabQuiz to VocabQuizForm::class.java, R.id.menuMatchGame to MatchGameForm::class.java,
            R.id.menuMatchGameNew to MatchGameNewForm::class.java, R.id.menuWordBalloonOne to WordBalloonForm::class.java,
            R.id.menuWordBalloonTwo to WordBalloonForm::class.java, R.id.menuWordMatching to WordMatchingForm::class.java,
            R.id.menuPictureMemory to PictureMemoryForm::class.java, R.id.menuOddOneOut to OddOneOutForm::class.java,
            R.id.menuMatchHalves to MatchTheHalvesForm::class.java, R.id.menuPuzzle to PuzzleGameForm::class.java,
            R.id.menuWordTranslation to WordTranslationQuizForm::class.java,
        )
        // These are the one extra value each entry adds beside "Topic". Entries not in this map
        // must send "Topic" alone.
        val more = mapOf(
            R.id.menuMatchGameNew to ("words_count" to 6), R.id.menuWordBalloonOne to ("poscount" to 1),
            R.id.menuWordBalloonTwo to ("poscount" to 2), R.id.menuWordMatching to ("words_count" to 8),
            R.id.menuPictureMemory to ("words_count" to 8),
        )
        // The menu screen is reused for every entry, so each tap's started intent is read with
        // Screens.next right after the tap.
        for ((id, game) in entries) {
            menu.findViewById<View>(id).tap()
            val next = Screens.next(menu)!!
            // All extras are copied into a map, so any extra key that is not expected makes the
            // equality below fail.
            val extras = next.extras!!.keySet().associateWith { next.extras!!.get(it) }
            assertEquals(game.name, next.component!!.className)
            // listOfNotNull turns a missing entry in more into nothing, so plain entries compare
            // against {"Topic": "Fruits"} only. The two WordBalloonForm entries differ only by
            // poscount 1 and 2.
            assertEquals(mapOf<String, Any>("Topic" to "Fruits") + listOfNotNull(more[id]), extras)
        }
    }

    @Test
    fun bookmarkToggleFillsTheBookmarkList() {
        // Each tap on a freshly started menu bookmarks that topic once: Fruits, Animals and
        // Colors.
        for (topic in listOf("Fruits", "Animals", "Colors")) {
            Screens.start(TopicActionsForm::class.java, "Topic" to topic).findViewById<View>(R.id.btnBookmark).tap()
        }
        val colors = Screens.start(TopicActionsForm::class.java, "Topic" to "Colors")
        // A tag of 1 marks the button as bookmarked when the menu opens again.
        assertEquals(1, colors.findViewById<View>(R.id.btnBookmark).tag)
        // A second tap on Colors removes it, leaving Animals and Fruits.
        colors.findViewById<View>(R.id.btnBookmark).tap()

        val bookmarks = Screens.start(FunController::class.java, "bookmarked" to true)
        val grid = bookmarks.findViewById<GridView>(R.id.gridTopics)
        // Animals is expected before Fruits even though Fruits was bookmarked first, so the list
        // does not keep tap order.
        assertEquals(listOf(Topic.Animals.germanName, Topic.Fruits.germanName),
            (0 until grid.adapter.count).map { Screens.texts(grid.adapter.getView(it, null, grid))[0] })
    }
}
