/*
 * Tests the picture dictionary opened for a topic: the title and chosen language, and the word
 * grid with each word in German and Spanish under its picture. It also covers the large topic
 * picture, and checks that tapping that picture or a word starts the screen's sound. playing reads
 * the screen's private player field by reflection and asks Robolectric's shadow whether that
 * player is started. A themed lesson opened the same way hides the large picture.
 */
package com.ixtebex.germanforkid

import android.app.Activity
import android.graphics.Rect
import android.media.MediaPlayer
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import app.vocab.UserPrefs
import com.ixtebex.germanforkid.funnyui.ObjectListForm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** The picture dictionary (ObjectListForm), as the topic menu opens it with "Topic". */
@RunWith(RobolectricTestRunner::class)
class ObjectListTest {
    @Before
    fun device() {
        Screens.prepareDevice()
    }

    /**
     * Fails if the field is renamed or is no longer a MediaPlayer.
     */
    private fun playing(screen: Activity) = shadowOf(
        ObjectListForm::class.java.getDeclaredField("player").apply { isAccessible = true }.get(screen) as MediaPlayer
    ).state == ShadowMediaPlayer.State.STARTED

    @Test
    fun dictionaryShowsTheWordsAndTheTopicPictureWithTheirSounds() {
        UserPrefs.setLanguage(Screens.app, "es")
        val screen = Screens.start(ObjectListForm::class.java, "Topic" to "Animals")
        assertEquals(listOf("ANIMALS", "Spanish"), listOf(R.id.id_lbl_title, R.id.id_btn_allLanguages).map { screen.findViewById<TextView>(it).text.toString() })
        val grid = screen.findViewById<GridView>(R.id.grid_view)
        // Animals holds 10 words.
        assertEquals(10, grid.adapter.count)
        // The first word shows as the screen opens, under its own picture.
        val (picture, word) = listOf(R.id.id_img_wordImage, R.id.id_lbl_word).map { Rect().takeIf { r -> grid.row(0).findViewById<View>(it).getGlobalVisibleRect(r) } }
        // Both views must be visible, and the word's top must be at or below the picture's bottom.
        assertTrue("$word under $picture", word != null && picture != null && word.top >= picture.bottom)
        // Each cell reads German, then Spanish.
        assertEquals(listOf("der Hund", "el perro", "die Katze", "el gato"), (0..1).flatMap { Screens.texts(grid.adapter.getView(it, null, grid)) })

        // The large picture, images/large_images/animals.png, and its sound.
        val large = screen.findViewById<ImageView>(R.id.id_img_largeImage)
        // Waits up to 5 s for the picture to load; the next line fails if it never did.
        Screens.until(5000) { large.drawable != null }
        assertTrue(large.drawable != null && screen.findViewById<View>(R.id.container_for_image).visibility == View.VISIBLE)
        large.tap()
        assertTrue(playing(screen))
        // Tapping a word plays its sound through the same player.
        grid.tapItem(1)
        assertTrue(playing(screen))

        // A themed lesson has no large picture.
        val solar = Screens.start(ObjectListForm::class.java, "Topic" to "SolarSystem")
        // GONE rather than INVISIBLE, so the container takes no space.
        assertEquals(View.GONE, solar.findViewById<View>(R.id.container_for_image).visibility)
    }
}
