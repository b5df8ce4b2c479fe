/*
 * Checks the topic grid that FunController shows when it is started with "bookmarked" false.
 * Progress is recorded for two Animals words before the screen opens, so the Animals row must
 * carry a partly filled bar. The test then checks the French labels and the row layout, and
 * filters the grid with the search box. Finally it taps a filtered item and expects
 * TopicActionsForm to open for the matching topic while the screen's private player runs.
 */
package com.ixtebex.germanforkid

import android.media.MediaPlayer
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.ProgressBar
import android.widget.TextView
import app.vocab.Celebrations
import app.vocab.UserPrefs
import com.ixtebex.germanforkid.funnyui.TopicActionsForm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** Home -> Topics (FunController, bookmarked=false): the topic grid, its search and a tap on a topic. */
@RunWith(RobolectricTestRunner::class)
class TopicGridTest {
    @Before
    fun device() = Screens.prepareDevice()

    @Test
    fun gridListsTopicsWithProgressSearchesAndOpensOne() {
        val app = Screens.app
        // With the language set to "fr", the second text of each row and the header and search
        // labels must come out in French, while the first text stays German.
        UserPrefs.setLanguage(app, "fr")
        val animals = Celebrations.getTopicWords(app, "Animals")
        // Two addWord calls for two different Animals words, under "5" and "13", each count toward
        // the one topic bar, so the bar reads 2.
        Celebrations.getCache()!!.addWord(animals[0], "animals", "5")
        Celebrations.getCache()!!.addWord(animals[1], "animals", "13")

        val screen = Screens.start(FunController::class.java, "bookmarked" to false)
        val grid = screen.findViewById<GridView>(R.id.gridTopics)
        assertEquals(listOf("Thèmes", "Plus"), listOf(R.id.txtTopics, R.id.txtMore).map { screen.findViewById<TextView>(it).text.toString() })
        // The 52 category-0 topics by English name: Alphabet, Amusement Park, Animals, ...
        assertEquals(52, grid.adapter.count)
        // Index 2 is Animals, the third topic in the English-name order given above.
        val row = grid.row(2)
        assertEquals(listOf("die Tiere", "Les animaux"), Screens.texts(row))
        val picture = row.findViewById<View>(R.id.imgTopic)
        // The gap from the picture's bottom edge to the title's top must be 0 to 8.
        assertTrue("the title sits right under its picture", row.findViewById<View>(R.id.txtTitle).onScreen()[1] - picture.onScreen()[1] - picture.height in 0..8)
        val bar = row.findViewById<ProgressBar>(R.id.progressTopic)
        // The maximum is written as 10 * 12 = 120, and the progress is the 2 words recorded above.
        assertEquals(listOf(10 * 12, 2), listOf(bar.max, bar.progress))

        screen.findViewById<android.view.View>(R.id.btnSearch).tap()
        val search = screen.findViewById<EditText>(R.id.textSearch)
        assertEquals("Rechercher un thème", search.hint.toString())
        search.setText("zzz")
        assertEquals(0, grid.adapter.count)
        // The search ignores case: "ANI" matches inside "Animals", "Cleaning Supplies" and "Sea
        // Animals", in grid order.
        search.setText("ANI") // Animals, Cleaning Supplies, Sea Animals
        assertEquals(listOf("die Tiere", "die Reinigungsmittel", "die Meerestiere"), (0 until grid.adapter.count).map { Screens.texts(grid.adapter.getView(it, null, grid))[0] })

        // The position indexes the filtered list, so 2 is Sea Animals, not Animals.
        grid.tapItem(2)
        val next = Screens.next(screen)!!
        assertEquals(TopicActionsForm::class.java.name, next.component!!.className)
        assertEquals("SeaAnimals", next.getStringExtra("Topic"))
        // The player is private, so reflection reads it; the STARTED state proves that the tap
        // played a sound.
        val player = FunController::class.java.getDeclaredField("player").apply { isAccessible = true }.get(screen) as MediaPlayer
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).state)
    }
}
