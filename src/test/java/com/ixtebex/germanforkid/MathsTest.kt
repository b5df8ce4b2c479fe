/*
 * Tests the maths screens by playing them as a child would. answer types a number through the
 * digit buttons of the screen's pad, taps Check and reads the verdict, and next moves to a new
 * round. The expected answers come from the screen itself, by counting the children of its picture
 * layouts, so the tests hold whatever a round shows. They check which screens the menu opens, the
 * picture range of each counting level, the animal question of level 3, and the points for right
 * and wrong answers.
 */
package com.ixtebex.germanforkid

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import app.vocab.Celebrations
import app.vocab.UserPrefs
import com.ixtebex.germanforkid.funnyui.MathsCalculatingForm
import com.ixtebex.germanforkid.funnyui.MathsCountingForm
import com.ixtebex.germanforkid.funnyui.MathsForm
import org.apmem.tools.layouts.FlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.ixtebex.germanforkid.R.id as Ids

/** Home -> Maths: counting at three levels and calculating, answers checked and points given. */
@RunWith(RobolectricTestRunner::class)
class MathsTest {
    @Before
    fun device() {
        Screens.prepareDevice()
        // Starts the carry-over at 0 so the score assertions below are exact.
        Celebrations.carryOver = 0
    }

    /**
     * Each picture is one child of the layout, so the child count is the number shown.
     */
    private fun count(screen: Activity, flow: Int) = screen.findViewById<FlowLayout>(flow).childCount

    /** Types the number on the screen's number pad, checks it, and gives the verdict it shows. */
    private fun answer(screen: Activity, pad: Int, number: Int): String {
        val keys = screen.findViewById<FlowLayout>(pad)
        // Each digit is typed by tapping the pad button whose text is that digit, e.g. 12 taps "1"
        // then "2"; first throws if the pad has no such button.
        for (digit in number.toString()) {
            (0 until keys.childCount).map { keys.getChildAt(it) as Button }.first { it.text == digit.toString() }.tap()
        }
        screen.findViewById<View>(Ids.btnCheck).tap()
        // Waits a second so the verdict is set before it is read.
        Screens.idle(1000)
        return screen.findViewById<TextView>(Ids.txtCorrect).text.toString()
    }

    private fun next(screen: Activity) {
        screen.findViewById<View>(Ids.btnNext).tap()
        // Two seconds let the next round build its pictures.
        Screens.idle(2000)
    }

    @Test
    fun theMenuOpensCountingAtThreeLevelsAndCalculating() {
        val menu = Screens.start(MathsForm::class.java)
        val list = menu.findViewById<ListView>(R.id.lstLessons)
        // Taps each menu row and records the class and level extra of the screen it starts, with 0
        // when no level is sent.
        val opened = (0 until list.adapter.count).map {
            list.tapItem(it)
            Screens.next(menu)!!.let { next -> next.component!!.className.substringAfterLast('.') to next.getIntExtra("level", 0) }
        }
        assertEquals(listOf("MathsCountingForm" to 1, "MathsCountingForm" to 2, "MathsCountingForm" to 3, "MathsCalculatingForm" to 1), opened)
    }

    @Test
    fun countingWantsTheNumberOfPicturesAndGivesTwoPoints() {
        val screen = Screens.start(MathsCountingForm::class.java, "level" to 1)
        // One more than the count is always wrong, and a loss gives no points.
        assertEquals("LOSS", answer(screen, Ids.flowNumbers, count(screen, Ids.flowImages) + 1))
        assertEquals(0, UserPrefs.getScore(screen))
        next(screen)
        // Level 1 shows 1 to 10 pictures; level 2, below, shows 11 to 20.
        assertTrue(count(screen, Ids.flowImages) in 1..10)
        assertEquals("CORRECT", answer(screen, Ids.flowNumbers, count(screen, Ids.flowImages)))
        assertEquals(2, UserPrefs.getScore(screen))

        assertTrue(count(Screens.start(MathsCountingForm::class.java, "level" to 2), Ids.flowImages) in 11..20)
        // Level 3 counts one animal of animals_for_counting.txt among 20 pictures.
        val animals = Screens.start(MathsCountingForm::class.java, "level" to 3)
        assertEquals(20, count(animals, Ids.flowImages))
        val question = animals.findViewById<TextView>(Ids.txtQuestion).text
        // The question must name one of the example fields of that asset's Animals items.
        val plurals = Celebrations.loadAssetItems(animals, "animals_for_counting.txt", "Animals").map { it.example }
        assertTrue(question.toString(), plurals.any { question == "Count the $it and write the number" })
    }

    @Test
    fun calculatingWantsTheSumOrDifferenceAndGivesThreePoints() {
        val screen = Screens.start(MathsCalculatingForm::class.java, "level" to 1)
        fun result(): Int {
            val a = count(screen, Ids.flowFirstOperand)
            val b = count(screen, Ids.flowSecondOperand)
            // The operands are the picture counts combined by the operator shown, e.g. 7 and 3
            // with "-" give 4.
            return if (screen.findViewById<TextView>(Ids.txtOperator).text == "+") a + b else a - b
        }
        assertEquals("LOSS", answer(screen, Ids.flowNumberPad, result() + 1))
        assertEquals(0, UserPrefs.getScore(screen))
        // Rounds add or subtract at random; subtractions come from data/maths_subtracts.txt.
        val operators = HashSet<CharSequence>()
        var rounds = 0
        // Plays until both operators have shown, giving up after 40 rounds so the loop ends; every
        // round must be answered right.
        while (operators.size < 2 && rounds < 40) {
            next(screen)
            operators.add(screen.findViewById<TextView>(Ids.txtOperator).text)
            assertEquals("CORRECT", answer(screen, Ids.flowNumberPad, result()))
            // rounds counts right answers; e.g. 4 rounds give 12 points, and 12 / 10 adds 1 more,
            // 13 in all.
            rounds++
        }
        // Fails if 40 rounds showed only one operator.
        assertEquals(setOf("+", "-"), operators.map { it.toString() }.toSet())
        // 3 points a round, and the same 3 carried over, of which each 10 make one point more.
        assertEquals(3 * rounds + 3 * rounds / 10, UserPrefs.getScore(screen))
    }
}
