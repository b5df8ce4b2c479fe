/*
 * Tests the speaking screens against the local server that ServerRule starts on audioFolder.
 * Before each test French is chosen, so phrases show French beside German. Topic marks are kept in
 * Celebrations' cache under UserVarType.SPEAKING_TOPICS, so the test reads them back from there.
 * The phrase test puts a sample file where the server serves it, and fetches it once over HTTP to
 * prove the path. It then checks that the screen plays that URL, and records and plays back the
 * child's recording.
 */
package com.ixtebex.germanforkid

import android.Manifest
import android.media.MediaRecorder
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import app.vocab.Celebrations
import app.vocab.UserPrefs
import app.vocab.UserVarType
import com.ixtebex.germanforkid.funnyui.LearnSpeakingForm
import com.ixtebex.germanforkid.funnyui.LearnSpeakingPhrasesForm
import com.ixtebex.germanforkid.funnyui.SpeakingPhrasesForm
import com.ixtebex.germanforkid.funnyui.SpeakingTopicsForm
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.net.URL
import com.ixtebex.germanforkid.R.id as Ids

/**
 * Home -> Speaking: topics with their marks, phrases in the chosen language, the sample audio from
 * the server, and the child's own recording; and LearnSpeakingForm, which reads the same files.
 */
@RunWith(RobolectricTestRunner::class)
class SpeakingTest {
    /**
     * The server serves sample audio from this folder. The phrase test writes
     * Familie/Familie.1.mp3 into it.
     */
    private val audioFolder = File("target/speaking-audio")

    @get:Rule
    val server = ServerRule(audio = audioFolder)

    @Before
    fun device() {
        Screens.prepareDevice()
        // Recording players before every test lets playing() check the sounds that taps start.
        Screens.recordPlayers()
        UserPrefs.setLanguage(Screens.app, "fr")
    }

    /**
     * Only the rows the list has laid out, so index 0 is the first row shown.
     */
    private fun rows(list: ListView) = (0 until list.childCount).map { list.getChildAt(it) }

    @Test
    fun topicsShowTheirTranslationsAndKeepTheirMarks() {
        val screen = Screens.start(SpeakingTopicsForm::class.java)
        assertTrue(Screens.texts(screen).containsAll(listOf("Die Familie", "La famille", "In der Schule", "À l'école", "Das Wetter")))
        val all = screen.findViewById<ListView>(Ids.lstList)
        val first = rows(all)[0]
        // Marks the first row, Familie, as learned and as a favourite. After both taps the stored
        // topics are Familie and Schule.
        first.findViewById<View>(Ids.btnLearned).tap()
        first.findViewById<View>(Ids.btnFavorite).tap()
        assertEquals(listOf("Familie", "Schule"), Celebrations.getCache()!!.getDataValues(UserVarType.SPEAKING_TOPICS).sorted())
        // Switches to the favourites tab, which then holds one topic.
        screen.findViewById<View>(Ids.btnFavoriteTopics).tap()
        val favorites = screen.findViewById<ListView>(Ids.lstFavorites)
        assertEquals(1, favorites.count)
        // Removing the learned mark from the favourites list leaves only Schule stored, so the
        // learned mark is what added Familie.
        favorites.row(0).findViewById<View>(Ids.btnLearned).tap()
        assertEquals(listOf("Schule"), Celebrations.getCache()!!.getDataValues(UserVarType.SPEAKING_TOPICS))

        screen.findViewById<View>(Ids.btnAllTopics).tap()
        val search = screen.findViewById<EditText>(Ids.txtSearch)
        // Lower-case wetter still finds one topic, and Zoo finds none. Emptying the search and
        // running the looper brings the full list back before row 0 is tapped.
        search.setText("wetter")
        assertEquals(1, screen.findViewById<ListView>(Ids.lstList).count)
        search.setText("Zoo")
        assertEquals(0, screen.findViewById<ListView>(Ids.lstList).count)
        search.setText("")
        Screens.idle()

        // One tap on the topic both plays its packaged sound and starts SpeakingPhrasesForm with
        // topic_id Familie and title Die Familie.
        rows(screen.findViewById(Ids.lstList))[0].findViewById<View>(Ids.layoutTopic).tap()
        Screens.idle()
        assertTrue(Screens.playing("database/speaking_audios/Familie.mp3"))
        val next = Screens.next(screen)!!
        assertEquals(SpeakingPhrasesForm::class.java.name, next.component!!.className)
        assertEquals("Familie" to "Die Familie", next.getStringExtra("topic_id") to next.getStringExtra("title"))
    }

    @Test
    fun phrasesPlayTheSampleFromTheServerAndTheChildsRecording() {
        // The microphone permission is needed for recording. The speaking_rec folder is where the
        // recording file goes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        File(Screens.app.getExternalFilesDir(null), "speaking_rec").mkdirs() // as home makes it
        val sound = Screens.app.assets.open("database/speaking_audios/Familie.mp3").use { it.readBytes() }
        File(audioFolder, "Familie").mkdirs()
        File(audioFolder, "Familie/Familie.1.mp3").writeBytes(sound)
        // The sample's URL on the local server. Reading it over HTTP first shows that the server
        // returns the same bytes the screen will ask for.
        val sample = server.server.url() + "/speaking_german/Familie/Familie.1.mp3"
        assertArrayEquals(sound, URL(sample).readBytes())

        val screen = Screens.start(SpeakingPhrasesForm::class.java, "topic_id" to "Familie", "title" to "Die Familie")
        assertTrue(Screens.texts(screen).containsAll(listOf("Die Familie", "Meine Familie", "Das ist meine Mutter.", "Voici ma mère.")))
        // Opening row 1 fills the panel with Das ist meine Mutter. The 500 ms wait lets the
        // opening posts run.
        rows(screen.findViewById(Ids.lstList))[1].findViewById<View>(Ids.layoutPhrase).tap()
        Screens.idle(500)
        assertEquals("Das ist meine Mutter.", screen.findViewById<TextView>(Ids.txtText).text)
        // The next row shows below the open panel; a tap on the panel's blank part stays on it.
        rows(screen.findViewById(Ids.lstList))[2].findViewById<View>(Ids.layoutPhrase).tap()
        assertEquals("Ich habe einen Bruder.", screen.findViewById<TextView>(Ids.txtText).text)
        // A down and an up at 300,170 on the window land on the open panel's blank part. The text
        // stays the same, so the touch did not reach the row beneath.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) screen.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 300f, 170f, 0))
        Screens.idle()
        assertEquals("Ich habe einen Bruder.", screen.findViewById<TextView>(Ids.txtText).text)
        // Reopens row 1, so the sample and the recording below belong to phrase 1.
        rows(screen.findViewById(Ids.lstList))[1].findViewById<View>(Ids.layoutPhrase).tap()

        screen.findViewById<View>(Ids.btnPlaySampleAudio).tap()
        Screens.idle()
        // The sample is matched by a DataSource made from its URL string, so the player must have
        // been given the server URL.
        assertTrue(Screens.playing(DataSource.toDataSource(sample)))
        assertEquals("Playing...", screen.findViewById<TextView>(Ids.txtLoading).text)

        // Nothing recorded yet: play does nothing. Then record, and play the recording back.
        screen.findViewById<View>(Ids.btnPlayRecording).tap()
        screen.findViewById<View>(Ids.btnRecord).tap()
        // The recorder is read by reflection from the field named recorder, so renaming that field
        // breaks this test.
        val recorder = screen.javaClass.getDeclaredField("recorder").apply { isAccessible = true }.get(screen) as MediaRecorder
        val path = shadowOf(recorder).outputPath
        assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(recorder).audioSource)
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).state)
        // Writes bytes to the recorder's output path, since nothing writes there during the test.
        File(path).writeBytes(sound) // what the microphone would have written
        // A second tap on Record stops the recorder and releases it. Only after this tap does Play
        // start a player on that path.
        screen.findViewById<View>(Ids.btnRecord).tap()
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).state)
        assertFalse(Screens.playing(DataSource.toDataSource(path)))
        screen.findViewById<View>(Ids.btnPlayRecording).tap()
        Screens.idle()
        assertTrue(Screens.playing(DataSource.toDataSource(path)))
        // The file name joins the topic id and the phrase index, Familie and 1, with the 3gp
        // extension.
        assertTrue(path.endsWith("/speaking_rec/Familie_1.3gp"))
    }

    @Test
    fun learnSpeakingListsTheSameTopicsAndPlaysTheirPhrases() {
        // This screen shows English titles beside the German ones, even though the language is set
        // to fr.
        val screen = Screens.start(LearnSpeakingForm::class.java)
        assertTrue(Screens.texts(screen).containsAll(listOf("Familie", "Family", "Schule", "School")))
        // Tapping the right panel of row 0 starts LearnSpeakingPhrasesForm with topic_id school
        // and title School.
        rows(screen.findViewById(Ids.listTopics))[0].findViewById<View>(Ids.relRightPanel).tap()
        val next = Screens.next(screen)!!
        assertEquals(LearnSpeakingPhrasesForm::class.java.name, next.component!!.className)
        assertEquals("school" to "School", next.getStringExtra("topic_id") to next.getStringExtra("title"))

        // The phrase screen is started directly with the same extras. Tapping row 2 plays
        // speaking_audios/school.2.mp3, the file for that topic and index.
        val phrases = Screens.start(LearnSpeakingPhrasesForm::class.java, "topic_id" to "school", "title" to "School")
        assertTrue(Screens.texts(phrases).containsAll(listOf("School", "In der Klasse", "Guten Morgen!", "Ich habe einen Bleistift.")))
        rows(phrases.findViewById(Ids.lstLessons))[2].findViewById<View>(Ids.relPhrase).tap()
        Screens.idle()
        assertTrue(Screens.playing("speaking_audios/school.2.mp3"))
    }
}
