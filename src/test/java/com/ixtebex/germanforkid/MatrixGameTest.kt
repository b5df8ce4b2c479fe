/*
 * Tests the pair-of-pictures game by knowing its answers in advance. rounds reads
 * files/matrix_game.txt into a map from each round's picture to find to that round's wrong
 * choices. A shown round is identified as the one entry whose picture and wrong choices are all
 * among the tiles. drop then hands a tile to the board as a finished drag and reads the verdict. A
 * wrong tile gives no points and the right one two.
 */
package com.ixtebex.germanforkid

import android.app.Activity
import android.content.ClipData
import android.view.DragEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import app.vocab.Celebrations
import app.vocab.UserPrefs
import com.ixtebex.germanforkid.funnyui.CuteLessonsForm
import com.ixtebex.germanforkid.funnyui.MatrixGameForm
import org.apmem.tools.layouts.FlowLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.ixtebex.germanforkid.R.id as Ids

/** More -> Pair of pictures: the picture missing from the pair is found among the choices. */
@RunWith(RobolectricTestRunner::class)
class MatrixGameTest {
    /** Each round's picture to find (files/matrix_game.txt, the field marked "*"), with its wrong choices. */
    private val rounds = Screens.app.assets.open("files/matrix_game.txt").reader().readLines()
        .filter { it.isNotBlank() && !it.startsWith("//") }.map { it.split("|") }
        .associate { f -> path(f.subList(2, 4).single { it.endsWith("*") }) to f.drop(4).map(::path) }

    /**
     * Turns a field into the tag the tiles carry: "*" removed, one trailing "@" dropped and
     * "vocab/" put in front, so a field "cat*" becomes "vocab/cat".
     */
    private fun path(field: String) = "vocab/" + field.replace("*", "").removeSuffix("@")

    private fun choices(game: Activity) = game.findViewById<FlowLayout>(Ids.imagesContainer).let { tiles ->
        (0 until tiles.childCount).map { tiles.getChildAt(it).tag.toString() }
    }

    /** Drops the tile on the empty cell, as a drag from the row of choices ends there. */
    private fun drop(game: Activity, tile: String): String {
        val clip = ClipData.newPlainText("image_name", tile)
        // Drops on both cells so the event reaches whichever one is empty.
        for (cell in listOf(Ids.btnPic3, Ids.btnPic4)) {
            game.findViewById<View>(cell).dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DROP, 0f, 0f, 0f, 0f, 0, null, null, clip, null, null, true))
        }
        Screens.idle(1000)
        return game.findViewById<TextView>(Ids.txtInfo).text.toString()
    }

    @Test
    fun theMissingPictureIsFoundAmongTheChoices() {
        Screens.prepareDevice()
        Celebrations.carryOver = 0
        val lessons = Screens.start(CuteLessonsForm::class.java)
        val list = lessons.findViewById<ListView>(Ids.lessonList)
        // The lesson is found by its id 11 rather than its position, and it must open
        // MatrixGameForm.
        list.tapItem((0 until list.count).first { (list.getItemAtPosition(it) as CuteLessonsForm.CuteLesson).id == 11 })
        assertEquals(MatrixGameForm::class.java.name, Screens.next(lessons)!!.component!!.className)

        val game = Screens.start(MatrixGameForm::class.java)
        var shown = choices(game)
        // single fails unless exactly one round from the file matches the tiles, so the lookup
        // also checks the file against the screen.
        var answer = rounds.keys.single { it in shown && shown.containsAll(rounds.getValue(it)) }
        assertEquals(4, shown.size)
        // Any tile other than the answer is wrong.
        assertEquals("WRONG", drop(game, shown.first { it != answer }))
        assertEquals(0, UserPrefs.getScore(game))

        game.findViewById<View>(Ids.btnContinue).tap()
        Screens.idle(1000)
        shown = choices(game)
        answer = rounds.keys.single { it in shown && shown.containsAll(rounds.getValue(it)) }
        assertEquals("CORRECT", drop(game, answer))
        assertEquals(2, UserPrefs.getScore(game))
    }
}
