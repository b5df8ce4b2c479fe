/*
 * Exercises StartScreenForm under Robolectric with paused frames. Each test sets preferences or
 * the test server's state and starts home through home(). It then reads the screen's views, the
 * intent it started (Screens.next) or a dialog found with dialogWith. Covered here are seeding the
 * database and showing the profile, switching the UI language through its dialog, and the screen
 * each menu view opens and the sound each course button plays. The update dialog driven by the
 * server's version and the rating dialog across repeated launches are tested too.
 */
package com.ixtebex.germanforkid

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import app.vocab.Celebrations
import app.vocab.UserPrefs
import com.ixtebex.germanforkid.funnyui.StartScreenForm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File

/** Home, StartScreenForm: seed, profile, labels, language dialog, menu, sounds, update check, rating. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule
    val server = ServerRule()

    /**
     * Shortcut to Screens.app, the context the preferences are written to before a screen starts.
     */
    private val app get() = Screens.app

    /**
     * Home's attention animations loop for ever, so frames run only as the test's clock moves
     * (Screens.idle(millis), Screens.until).
     */
    @Before
    fun playableSoundsAndPausedFrames() {
        // Every media source reports a 100 ms duration and no preparation delay, so the course
        // sounds can prepare and start under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        Screens.recordPlayers()
        ShadowChoreographer.setPaused(true)
    }

    /**
     * Each call starts a fresh home, which the rating test counts as one more launch, and idles
     * 100 ms so its first work settles.
     */
    private fun home() = Screens.start(StartScreenForm::class.java).also { Screens.idle(100) }

    private fun text(home: StartScreenForm, id: Int) = home.findViewById<TextView>(id).text.toString()

    /** The open dialog that holds this view, or null. */
    private fun dialogWith(id: Int): Dialog? =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }

    @Test
    fun homeSeedsTheDatabaseShowsTheProfileAndChangesLanguage() {
        // The file must be absent here, so its existence below comes from home's own seeding.
        assertFalse(File(app.filesDir, "data.db").exists())
        UserPrefs.setUserName(app, "Mia")
        UserPrefs.setUserAvatar(app, "Owl")
        UserPrefs.setScore(app, 42)
        UserPrefs.setGifts(app, 3)
        UserPrefs.setLanguage(app, "fr")
        val home = home()

        assertTrue(File(app.filesDir, "data.db").exists())
        // The cache held by Celebrations must point at that same file.
        assertEquals(File(app.filesDir, "data.db").path, Celebrations.getCache()!!.databaseName)
        assertEquals(listOf("Mia", "42", "3"), listOf(R.id.textWelcome, R.id.textScore, R.id.textGifts).map { text(home, it) })
        // Gifts were set to 3, so the gift button is visible.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.btnGift).visibility)
        assertEquals(listOf("Thèmes", "Plus", "Phrases", "Supprimer les pubs", "Mots et phrases", "Alphabet", "Maternelle", "Cours"),
            listOf(R.id.btnStart, R.id.btnMore, R.id.btnSpeakingTopics, R.id.btnRemoveAds, R.id.textWordsSentences,
                R.id.textAlphabet, R.id.textPreschool, R.id.textCourse).map { text(home, it) })
        assertEquals("French", text(home, R.id.textLanguage))

        home.findViewById<View>(R.id.textLanguage).tap()
        Screens.idle(100)
        // Tapping the language label opens a dialog; the lookup takes the showing one that holds
        // languageList, and the !! fails if none does.
        val dialog = dialogWith(R.id.languageList)!!
        val list = dialog.findViewById<ListView>(R.id.languageList)
        list.row(10).findViewById<Button>(R.id.itemButton).tap() // German
        Screens.idle(100)
        // Picking a row closes the dialog, stores the language and relabels the open screen
        // without restarting it.
        assertFalse(dialog.isShowing)
        assertEquals("de", UserPrefs.getLanguage(app))
        assertEquals(listOf("Themen", "German"), listOf(text(home, R.id.btnStart), text(home, R.id.textLanguage)))
        assertEquals(View.INVISIBLE, home.findViewById<View>(R.id.textLanguageNote).visibility)
    }

    @Test
    fun everyMenuEntryStartsItsScreenAndTheCoursesPlayTheirSound() {
        UserPrefs.setGifts(app, 1) // the gift button shows only when there is a gift
        val home = home()
        // Describes an intent as its class's simple name plus its extras as key=value pairs in key
        // order, e.g. "VocabMapForm level=2"; a null intent stays null, which is what a view that
        // starts nothing is expected to give.
        fun describe(intent: Intent?): String? = intent?.let {
            it.component!!.className.substringAfterLast('.') +
                (it.extras?.let { e -> e.keySet().sorted().joinToString(" ", " ") { k -> "$k=${e.get(k)}" } } ?: "")
        }
        // linkedMapOf keeps this order, so the views are tapped one after another on the same
        // home, and each tap's intent is taken before the next tap.
        val menu = linkedMapOf(
            R.id.textWelcome to "UserNameActivity", R.id.btnAvatar to "UserNameActivity",
            R.id.layoutUserName to "UserNameActivity", R.id.imgUserName to "UserNameActivity", R.id.textUserName to "UserNameActivity",
            R.id.layoutLeaderboard to "LeaderboardActivity", R.id.imgLeaderboard to "LeaderboardActivity",
            R.id.textLeaderboard to "LeaderboardActivity",
            R.id.layoutMaths to "MathsForm", R.id.imgMaths to "MathsForm", R.id.textMaths to "MathsForm",
            R.id.layoutWordList to "WordListActivity", R.id.imgWordList to "WordListActivity", R.id.textWordList to "WordListActivity",
            R.id.btnStart to "FunController bookmarked=false", R.id.btnBookmarks to "FunController bookmarked=true",
            R.id.btnMore to "CuteLessonsForm", R.id.btnInactive to null, R.id.extraView to null,
            R.id.btnABCCourse to "ABCMapForm", R.id.btnStickers to "StickersForm", R.id.btnGift to "GetStickersForm",
            R.id.btnVocabCourse to "VocabMapForm level=2", R.id.btnPreschoolVocabCourse to "VocabMapForm level=1",
            R.id.btnExpressionCourse to "ExpressionMapForm",
            R.id.btnSpeakingTopics to "SpeakingTopicsForm", R.id.btnSpeakingTopicsIcon to "SpeakingTopicsForm",
            R.id.btnPictureMemory to "PictureMemoryForm Topic=-u- is_unlimited_match=true words_count=6",
            R.id.btnRemoveAds to "RemoveAdsForm",
        )
        val sounds = mapOf(R.id.btnABCCourse to "abc_course", R.id.btnVocabCourse to "vocab_course",
            R.id.btnPreschoolVocabCourse to "preschool", R.id.btnExpressionCourse to "expressions")
        for ((id, expected) in menu) {
            home.findViewById<View>(id).tap()
            // The view's resource name is the assertion message, so a failure names the view.
            assertEquals(home.resources.getResourceEntryName(id), expected, describe(Screens.next(home)))
            // Only the four course buttons must also have started their own mp3 from sys_audios.
            sounds[id]?.let { assertTrue(it, Screens.playing("sys_audios/$it.mp3")) }
        }
    }

    @Test
    fun theUpdateDialogShowsOnlyWhenTheServerReportsAnotherVersion() {
        home()
        // With the server's default version no update dialog appears within 1.5 s.
        assertFalse(Screens.until(1500) { dialogWith(R.id.btnUpdate) != null })

        // Reporting another version makes the next home show the dialog, whose button opens the
        // app's store page.
        server.server.version = "1.1"
        val home = home()
        assertTrue(Screens.until { dialogWith(R.id.btnUpdate) != null })
        dialogWith(R.id.btnUpdate)!!.findViewById<View>(R.id.btnUpdate).tap()
        assertEquals("market://details?id=com.ixtebex.germanforkid", Screens.next(home)!!.dataString)
    }

    @Test
    fun theRatingIsAskedFromTheThirdLaunchOnUntilTheParentRates() {
        // The first two launches each wait 500 ms and find no rating dialog.
        repeat(2) {
            home()
            assertFalse(Screens.until(500) { dialogWith(R.id.rate) != null })
        }
        val third = home()
        assertTrue(Screens.until { dialogWith(R.id.rate) != null })
        // Later closes the dialog without settling the question, so the fourth launch asks again.
        dialogWith(R.id.rate)!!.findViewById<View>(R.id.later).tap()

        val fourth = home()
        assertTrue(Screens.until { dialogWith(R.id.rate) != null })
        dialogWith(R.id.rate)!!.findViewById<View>(R.id.rate).tap()
        assertEquals("market://details?id=com.ixtebex.germanforkid", Screens.next(fourth)!!.dataString)
        // The third home started nothing, since Later opens no store page.
        assertNull(Screens.next(third))

        // Once the parent has rated, a fifth launch no longer asks.
        home()
        assertFalse(Screens.until(500) { dialogWith(R.id.rate) != null })
    }
}
