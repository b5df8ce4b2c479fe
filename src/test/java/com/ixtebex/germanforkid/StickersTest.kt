/*
 * Checks the gift-opening screen and the sticker album against the sticker records in
 * Celebrations' cache, whose tables prepareDevice creates before each test. The gift test sets the
 * gift count through UserPrefs, opens boxes, and checks that each opened gift spends one gift and
 * adds one sticker. The album test records sticker uses before the album starts, so the album
 * reads them. It then checks the counts that each grid's adapter gives and the detail panel of a
 * tapped sticker.
 */
package com.ixtebex.germanforkid

import android.view.View
import android.widget.GridView
import android.widget.TextView
import android.widget.ViewFlipper
import app.vocab.Celebrations
import app.vocab.UserPrefs
import com.ixtebex.germanforkid.funnyui.GetStickersForm
import com.ixtebex.germanforkid.funnyui.StickersForm
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Gifts open into stickers, and the album shows the stickers owned. */
@RunWith(RobolectricTestRunner::class)
class StickersTest {
    @Before
    fun device() = Screens.prepareDevice()

    /** Stickers recorded in ProgressDatabase, of the three sets. */
    private fun owned(): Int = Celebrations.getCache()!!.run {
        // Adds both kinds of records: stickers counted by number and stickers counted by name.
        getStickerCounts().sumOf { it.count } + getStickerNames().sumOf { it.count }
    }

    /** The counts that a grid of the album shows. */
    private fun counts(grid: GridView) =
        (0 until grid.adapter.count).map { grid.adapter.getView(it, null, grid).findViewById<TextView>(R.id.stickerCount).text.toString().toInt() }

    @Test
    fun eachGiftOpensIntoAStickerUntilNoneAreLeft() {
        UserPrefs.setGifts(Screens.app, 2)
        val screen = Screens.start(GetStickersForm::class.java)
        val gifts = screen.findViewById<TextView>(R.id.textGifts)
        assertEquals("2", gifts.text.toString())
        screen.findViewById<View>(R.id.giftBox2).tap()
        // 2.5 s lets the box's opening posts run, so the sticker shows and the gift count falls
        // from 2 to 1.
        Screens.idle(2500)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.sticker2).visibility)
        assertEquals("1", gifts.text.toString())
        assertEquals(1, owned())
        // A second tap on the open boxes spends nothing; Continue brings new boxes.
        screen.findViewById<View>(R.id.giftBox1).tap()
        assertEquals(1, UserPrefs.getGifts(screen))
        // Continue, with 1 s of posts, brings new boxes. Opening box 3 spends the last gift, and
        // then the gift count and Continue are hidden.
        screen.findViewById<View>(R.id.btnContinue).tap()
        Screens.idle(1000)
        screen.findViewById<View>(R.id.giftBox3).tap()
        Screens.idle(2500)
        assertEquals(0, UserPrefs.getGifts(screen))
        assertEquals(View.INVISIBLE, gifts.visibility)
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.btnContinue).visibility)
        assertEquals(2, owned())
    }

    @Test
    fun albumShowsTheThreeSetsAndAStickersText() {
        Celebrations.getCache()!!.run {
            // Two uses of sticker 7 show as a count of 2 in cell 6 of grid 1.
            recordStickerUse(7)
            recordStickerUse(7)
            // Named stickers are counted in the other two grids: grid 2 shows exactly one non-zero
            // count, 1, and cell 1 of grid 3 shows 1.
            recordStickerNameUse("character_03")
            recordStickerNameUse("s3_02")
        }
        val album = Screens.start(StickersForm::class.java)
        val grid1 = album.findViewById<GridView>(R.id.stickerGrid1)
        assertEquals(36, grid1.adapter.count)
        assertEquals(2, counts(grid1)[6])
        assertEquals(listOf(1), counts(album.findViewById(R.id.stickerGrid2)).filter { it > 0 })
        assertEquals(1, counts(album.findViewById(R.id.stickerGrid3))[1])
        // The set buttons switch the flipper: set 3 shows child 2, and set 1 brings grid 1 back
        // before its cells are tapped.
        album.findViewById<View>(R.id.setButton3).tap()
        assertEquals(2, album.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild)
        album.findViewById<View>(R.id.setButton1).tap()
        // A sticker not owned shows nothing; an owned one shows its picture and text.
        val detail = album.findViewById<View>(R.id.relDetail)
        // No use was recorded for cell 0, so the detail panel stays invisible. Cell 6 shows the
        // panel, with the bear's text on its first line.
        grid1.tapItem(0)
        assertEquals(View.INVISIBLE, detail.visibility)
        grid1.tapItem(6)
        assertEquals(View.VISIBLE, detail.visibility)
        assertEquals("der Bär (the bear)", album.findViewById<TextView>(R.id.infoText).text.lines()[0])
        album.findViewById<View>(R.id.backText).tap()
        assertEquals(View.INVISIBLE, detail.visibility)
    }
}
