/*
 * Checks WordListActivity, which lists every word of every topic in one list under Italian
 * settings. The list size must equal the sum of all topics' word counts, so a word listed under
 * two topics appears twice. Typing in the search box filters the list. Tapping a row's parts plays
 * the word's sound, opens a picture dialog, and opens a definition dialog whose text arrives later
 * from the server.
 */
package com.ixtebex.germanforkid

import android.media.MediaPlayer
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import app.vocab.Celebrations
import app.vocab.Topic
import app.vocab.UserPrefs
import com.ixtebex.germanforkid.funnyui.WordListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

/** Home -> word list (WordListActivity): every word of every topic, its picture and its definition. */
@RunWith(RobolectricTestRunner::class)
class WordListTest {
    @get:Rule
    val server = ServerRule()

    @Before
    fun device() = Screens.prepareDevice()

    @Test
    fun listShowsAllWordsSearchesAndOpensPictureAndDefinition() {
        val app = Screens.app
        UserPrefs.setLanguage(app, "it")
        val screen = Screens.start(WordListActivity::class.java)
        val list = screen.findViewById<ListView>(R.id.wordlistview)
        // Counts are summed per topic without removing duplicates, so the list keeps a row for
        // each topic a word belongs to.
        assertEquals(Topic.values().sumOf { Celebrations.getTopicWords(app, it.name).size }, list.adapter.count)

        val search = screen.findViewById<EditText>(R.id.edit_search)
        search.setText("nothing like this")
        assertEquals(0, list.adapter.count)
        // The English word is searched; the row shows the Italian topic name and the Italian word
        // "il cane".
        search.setText("dog")
        val rows = (0 until list.adapter.count).map { list.row(it) }
        assertEquals(listOf("Picture", "der Hund", Topic.Animals.italianName, "il cane"), Screens.texts(rows[0]))
        // "dog" stands in Animals and in Plural nouns.
        assertEquals(2, rows.size)

        rows[0].findViewById<View>(R.id.speaker).tap()
        // The activity's private player is read by reflection; STARTED shows that the speaker tap
        // played the word.
        val player = WordListActivity::class.java.getDeclaredField("player").apply { isAccessible = true }.get(screen) as MediaPlayer
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).state)
        rows[0].findViewById<View>(R.id.label).tap()
        // The label opens a dialog that holds an image view.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.image) != null)

        // The German word opens its definition from the dictionary server.
        rows[0].findViewById<View>(R.id.logo).tap()
        val result = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtResult)
        // The definition is filled in later, so the test waits until the text contains "barks"
        // before comparing the full sentence.
        Screens.until { result.text.contains("barks") }
        assertTrue(result.text.toString(), result.text.contains("a tame animal with four legs and a tail that barks"))
    }
}
