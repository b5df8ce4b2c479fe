/*
 * Plays the first lesson of the expression course from start to end. The map opens its review
 * screen, and four cards are read with their translations. The builder then rebuilds each
 * expression from shuffled tiles, with one wrong try. Finally the map shows the lesson's tick and
 * opens lesson two.
 */
package com.ixtebex.germanforkid

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import app.vocab.UserPrefs
import com.ixtebex.germanforkid.funnyui.ExpressionBuilderForm
import com.ixtebex.germanforkid.funnyui.ExpressionMapForm
import com.ixtebex.germanforkid.funnyui.ReviewExpressionsForm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The expression course: a lesson from the map, its expressions, then rebuilding each from word tiles. */
@RunWith(RobolectricTestRunner::class)
class ExpressionCourseTest {
    @Before
    fun device() = Screens.prepareDevice()

    private fun tiles(group: ViewGroup) = (0 until group.childCount).map { group.getChildAt(it) as TextView }

    /** Taps the lesson's row on the map and returns the review screen it opens. */
    private fun openLesson(map: Activity, row: Int): Activity {
        val list = map.findViewById<ListView>(R.id.lstList)
        // row is 1-based and picks among the list's laid-out children, so that row must be on
        // screen.
        list.getChildAt(row - 1).findViewById<View>(R.id.relRowContent).tap()
        Screens.idle()
        // Follows the intent the tap started to the screen it opens.
        return Screens.follow(Screens.next(map)!!)
    }

    /**
     * Each expression splits on spaces into the tiles the builder shows, with punctuation staying
     * attached to its word.
     */
    private val lesson1 = listOf("Wie heißt du? Ich heiße Anna.", "Wie heißt er? Er heißt Daniel.", "Wie heißt sie? Sie heißt Lena.", "Ich bin Tom.")

    @Test
    fun lessonFromMapToItsEnd() {
        val map = Screens.start(ExpressionMapForm::class.java)
        assertTrue(Screens.texts(map).containsAll(listOf("WHAT'S YOUR NAME?", "GREETINGS")))
        // The review: the lesson's four expressions, card by card, each with its translation.
        val review = openLesson(map, 1)
        val seen = ArrayList<String>()
        repeat(4) {
            Screens.idle(1000)
            // Line breaks become spaces, so wrapped card text compares as one line.
            seen.add(review.text(R.id.wordText).replace("\n", " ") + " / " + review.text(R.id.descriptionText).replace("\n", " "))
            // The fourth card is the last, so next is not tapped after it.
            if (it < 3) review.click(R.id.nextButton, 0)
        }
        assertEquals("Wie heißt du? Ich heiße Anna. / What's your name? My name is Anna.", seen[0])
        assertEquals(lesson1, seen.map { it.substringBefore(" / ") })
        review.click(R.id.readyButton, 0)
        val builder = Screens.follow(Screens.next(review)!!)
        assertEquals(ExpressionBuilderForm::class.java, builder.javaClass)
        // The builder: each expression rebuilt from its shuffled word tiles; the first one once wrong.
        val gifts = UserPrefs.getGifts(builder)
        val source = builder.findViewById<ViewGroup>(R.id.source_container)
        val target = builder.findViewById<ViewGroup>(R.id.target_container)
        repeat(4) { round ->
            val shown = tiles(source).map { it.text.trim().toString() }
            // The tiles come shuffled, so the round's expression is found by comparing sorted word
            // lists.
            val words = lesson1.map { it.split(" ") }.first { it.sorted() == shown.sorted() }
            if (round == 0) {
                // Tiles are looked up among visible ones only, so a tapped tile is not picked
                // twice; the reversed order gives WRONG.
                words.reversed().forEach { w -> tiles(source).first { it.visibility == View.VISIBLE && it.text.trim() == w }.tap() }
                assertEquals("WRONG", builder.text(R.id.text_info))
                builder.click(R.id.btn_next, 0)
                // After a wrong answer, next does not move on; all tiles stay in the target until
                // clear is tapped.
                assertEquals(words.size, tiles(target).size)
                builder.click(R.id.btn_clear, 500)
            }
            words.forEach { w -> tiles(source).first { it.visibility == View.VISIBLE && it.text.trim() == w }.tap() }
            assertEquals("CORRECT", builder.text(R.id.text_info))
            builder.click(R.id.btn_next, 500)
        }
        assertEquals("AWESOME", builder.text(R.id.text_result_title))
        assertEquals(1, UserPrefs.getExpressionCourse(builder))
        // Finishing the lesson raises the course counter to 1 and gives exactly one gift.
        assertEquals(gifts + 1, UserPrefs.getGifts(builder))
        // Back on the map lesson 1 has its tick, and lesson 2 opens with its own expressions.
        val again = Screens.start(ExpressionMapForm::class.java)
        val rows = again.findViewById<ListView>(R.id.lstList)
        // Only the finished lesson shows its tick.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById<View>(R.id.imgTick).visibility)
        assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById<View>(R.id.imgTick).visibility)
        val second = openLesson(again, 2)
        Screens.idle(1000)
        assertEquals(ReviewExpressionsForm::class.java, second.javaClass)
        assertEquals("Hallo! Wie geht es dir?", second.text(R.id.wordText))
    }
}
