package com.ixtebex.germanforkid

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import app.vocab.Celebrations
import app.vocab.UserPrefs
import com.ixtebex.germanforkid.funnyui.ABCMapForm
import com.ixtebex.germanforkid.funnyui.ABCScenesForm
import com.ixtebex.germanforkid.funnyui.CongratCompletionForm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

/** The ABC course: a letter from the map, its scenes in turn, and the course moving on. */
@RunWith(RobolectricTestRunner::class)
class ABCCourseTest {
    @Before
    fun device() = Screens.prepareDevice()

    /**
     * Collects every button in the view tree, depth first.
     */
    private fun buttons(v: View): List<Button> =
        if (v is Button) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { buttons(v.getChildAt(it)) } else emptyList()

    private fun Activity.view(id: Int): View = findViewById(id)

    /** Opens the letter on the map and returns the scene screen it starts. */
    private fun openLetter(letter: String): Intent {
        val map = Screens.start(ABCMapForm::class.java)
        // The list only builds rows near what it shows, so the letter's button exists once its row
        // is scrolled into view.
        val list = map.findViewById<ListView>(R.id.lstList)
        // Scroll to the letter's row, as a child does.
        list.setSelection((0 until list.count).first { (list.adapter.getItem(it) as ABCMapForm.CharacterItem).run { leftChar == letter || rightChar == letter } })
        Screens.idle()
        buttons(map.window.decorView).first { it.text == letter }.tap()
        Screens.idle(4000)
        val open = Screens.next(map)!!
        assertEquals(ABCScenesForm::class.java.name, open.component!!.className)
        assertEquals(letter, open.getStringExtra("character"))
        return open
    }

    /** Plays every scene of the letter, one wrong answer in scene 2, and returns the next screen. */
    private fun playLetter(open: Intent): Intent {
        val letter = open.getStringExtra("character")!!
        // The level is passed on as the map sent it, 0 if absent.
        val s = Screens.start(ABCScenesForm::class.java, "character" to letter, "level" to open.getIntExtra("level", 0))
        Screens.idle(6000)
        // The magic box, then scene 1: tap each letter button as it comes.
        s.click(R.id.btnScene4To5, 2500)
        val scene1 = listOf(R.id.textScene1_A, R.id.textScene1_B, R.id.textScene1_C, R.id.textScene1_D, R.id.textScene1_E)
        repeat(5) {
            // A tag of 0 marks a letter button not yet tapped; only visible ones can be tapped.
            s.click(scene1.first { s.view(it).visibility == View.VISIBLE && s.view(it).tag == 0 }, 1500)
        }
        Screens.idle(4500)
        assertEquals("AMAZING!", s.text(R.id.textScene1Info))
        s.click(R.id.btnScene1Continue, 4000)
        // Scene 2: find the letter under one of four boxes, six times; the first tap is wrong.
        val boxes = listOf(R.id.textScene2_A to R.id.imageButtonScene2_A, R.id.textScene2_B to R.id.imageButtonScene2_B,
            R.id.textScene2_C to R.id.imageButtonScene2_C, R.id.textScene2_D to R.id.imageButtonScene2_D)
        // A box not holding the letter, for the wrong answer.
        s.click(boxes.first { s.text(it.first) != letter }.second, 2000)
        assertEquals("WRONG - TRY AGAIN", s.text(R.id.textScene2Info))
        repeat(6) { s.click(boxes.first { s.text(it.first) == letter }.second, 5500) }
        assertEquals("COMPLETED", s.text(R.id.textScene2Info))
        s.click(R.id.btnScene2Continue, 1000)
        // Scene 3: of two pictures, the word holding the letter; a wrong pick stays in the round.
        repeat(6) {
            s.click(R.id.btnScene3Option1, 1000)
            // Option 1 may be right or wrong; only a wrong pick leads on to option 2.
            if (s.text(R.id.textScene3Result) == "WRONG - TRY AGAIN") s.click(R.id.btnScene3Option2, 1000)
            // Either way the round ends on a word that holds the letter.
            assertTrue(s.text(R.id.textScene3Result).lowercase().contains(letter))
            Screens.idle(2500)
        }
        assertEquals("COMPLETED", s.text(R.id.textScene3Result))
        Screens.idle(4000)
        s.click(R.id.btnScene3Continue, 1000)
        // Scene 4: the seven copies of the letter in the grid light the seven gems.
        val grid = s.findViewById<GridView>(R.id.gridViewScene4)
        for (i in 0 until grid.adapter.count) {
            val cell = grid.row(i).findViewById<TextView>(R.id.gridItemText)
            if (cell.text == letter) cell.tap()
        }
        assertEquals("COMPLETED", s.text(R.id.textScene4Info))
        Screens.idle(4500)
        s.click(R.id.btnScene4Continue, 1000)
        // The frog jumps from leaf to leaf, each time to the leaf with the letter.
        val rows = listOf(
            listOf(R.id.btnRightLevel4, R.id.btnLeft1Level4, R.id.btnLeft2Level4),
            listOf(R.id.btnRightLevel3, R.id.btnLeft1Level3, R.id.btnLeft2Level3),
            listOf(R.id.btnRightLevel2, R.id.btnLeft1Level2, R.id.btnLeft2Level2),
            listOf(R.id.btnRightLevel1, R.id.btnLeft1Level1, R.id.btnLeft2Level1))
        // Frame by frame, so that the frog takes its time to jump.
        ShadowChoreographer.setPaused(true)
        // Steps of 20 ms, so frames(200) runs 10 frames.
        fun frames(millis: Int) = repeat(millis / 20) { Screens.idle(20) }
        for ((i, row) in rows.withIndex()) {
            // Leaves may show the letter in either case.
            val right = row.filter { s.text(it).equals(letter, true) }
            assertEquals(1, right.size)
            s.click(right[0])
            frames(200)
            s.view(right[0]).tap() // a second tap while the frog jumps takes it no further
            frames(2200)
            // Once the frog is on a row, that row no longer takes taps.
            assertFalse(s.view(row[0]).isEnabled)
            // Rows two or more ahead of the frog are still blank, so letters are filled in only
            // one row ahead.
            assertTrue(rows.drop(i + 2).flatten().all { s.text(it).isEmpty() })
        }
        ShadowChoreographer.setPaused(false)
        Screens.idle(5000)
        // The award: one of three gifts gives points and a sticker.
        s.click(R.id.btnScene7To8, 500)
        // The score before the gift, to measure what the gift adds.
        val score = UserPrefs.getScore(s)
        s.click(R.id.imageGift2, 3000)
        assertTrue(UserPrefs.getScore(s) >= score + 30)
        val bonus = s.findViewById<TextView>(R.id.textBonus2)
        // A text layout taller than the view would mean the bonus is cut off.
        assertTrue("${bonus.text} shows whole", bonus.layout.height <= bonus.height)
        // Exactly one sticker is recorded for the letter.
        assertEquals(1, Celebrations.getCache()!!.getStickerCounts().sumOf { it.count })
        s.click(R.id.btnScene7Continue, 500)
        return Screens.next(s)!!
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the award's words measured as the screen draws them
    fun firstLetterMovesTheCourseOn() {
        val done = playLetter(openLetter("a"))
        // Finishing "a" moves the course counter from 0 to 1.
        assertEquals(1, UserPrefs.getAbcCourse(Screens.app))
        assertEquals(CongratCompletionForm::class.java.name, done.component!!.className)
        val congrat = Screens.start(CongratCompletionForm::class.java, "course_type" to 0, "course_title" to done.getStringExtra("course_title")!!)
        assertTrue(Screens.texts(congrat).containsAll(listOf("+60", "a")))
        // Back on the map "a" is done, "b" is next, and a later letter is locked.
        val map = Screens.start(ABCMapForm::class.java)
        buttons(map.window.decorView).first { it.text == "c" }.tap()
        Screens.idle()
        // The dialog for a locked letter names the next one, 'B'.
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.endsWith("'B'.") })
        assertEquals("b", openLetter("b").getStringExtra("character"))
    }

    @Test
    fun umlautLetterAfterTheAlphabet() {
        // With 26 letters done the next is "ä", after the alphabet.
        UserPrefs.setAbcCourse(Screens.app, 26)
        playLetter(openLetter("ä"))
        assertEquals(27, UserPrefs.getAbcCourse(Screens.app))
    }
}
