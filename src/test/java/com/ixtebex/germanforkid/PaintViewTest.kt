package com.ixtebex.germanforkid

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** PaintView colours the outline picture svg1.svg: a touch fills the shape under it with green. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PaintViewTest {
    /** The view as a 400 x 400 px screen lays it out. */
    private fun paintView() = PaintView(Screens.app, Robolectric.buildAttributeSet().build()).apply {
        // An exact 400 x 400 size fixes the half-size scale that every coordinate in these tests
        // assumes.
        measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        layout(0, 0, 400, 400)
    }

    @Test
    fun aTouchFillsTheShapeAndTheFillStays() {
        val view = paintView()
        val screen = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(screen))
        // The page shows at half size: the window of the house (page 110..180 x 220..280) is at
        // 55..90 x 110..140 on the screen, the wall beside it at 40..55.
        assertEquals(Color.YELLOW, screen.getPixel(72, 125))

        val now = SystemClock.uptimeMillis()
        // A down and an up at the same point, with no move between, count as one tap that fills.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 72f, 125f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 72f, 125f, 0))
        view.draw(Canvas(screen))
        assertEquals(Color.GREEN, screen.getPixel(72, 125))
        // (58, 137) on the screen is (116, 274) on the page, also inside the window, so the whole
        // shape is filled.
        assertEquals(Color.GREEN, screen.getPixel(58, 137))
        // (48, 125) is on the wall, at page (96, 250); the fill stops at the window's outline.
        assertEquals(Color.YELLOW, screen.getPixel(48, 125))
        // Drawing again keeps the green, so the fill is kept in the picture and not drawn just
        // once.
        view.draw(Canvas(screen))
        assertEquals(Color.GREEN, screen.getPixel(72, 125))

        // A touch on the page's corner fills from that very pixel.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // (0, 0) on the screen is (0, 0) on the page, the first pixel of the picture.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0f, 0f, 0))
        view.draw(Canvas(screen))
        assertEquals(Color.GREEN, screen.getPixel(0, 0))
    }

    @Test
    fun aTouchBesideThePictureFillsNothingAndThePanGoesOn() {
        val view = paintView()
        val screen = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(screen))
        val before = screen.copy(Bitmap.Config.ARGB_8888, false)
        // The page fills the top-left quarter of the screen at half size; (300, 300) is beside it.
        val now = SystemClock.uptimeMillis()
        // (300, 300) would be (600, 600) on the page, outside the picture.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300f, 300f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 320f, 300f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 320f, 300f, 0))
        view.draw(Canvas(screen))
        // The move of 20 px shifts row 125 right: screen pixel x now shows what x - 20 showed
        // before.
        assertEquals((0 until 180).map { before.getPixel(it, 125) }, (20 until 200).map { screen.getPixel(it, 125) })
    }

    @Test
    fun aMovePansAndAPinchScalesThePicture() {
        val view = paintView()
        val screen = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(screen))
        // Fingers along the line y 125 on the screen, at these x.
        fun touch(action: Int, vararg xs: Float) = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.size,
            Array(xs.size) { MotionEvent.PointerProperties().apply { id = it } },
            Array(xs.size) { MotionEvent.PointerCoords().apply { x = xs[it]; y = 125f } }, 0, 0, 1f, 1f, 0, 0, 0, 0))

        // The touch fills the window (55..90 on the screen) green; the move takes it 20 px right.
        touch(MotionEvent.ACTION_DOWN, 72f)
        touch(MotionEvent.ACTION_MOVE, 92f)
        touch(MotionEvent.ACTION_UP, 92f)
        view.draw(Canvas(screen))
        // After the pan the window is at 75..110, so 65 is now wall and 100 is window.
        assertEquals(listOf(Color.YELLOW, Color.GREEN), listOf(screen.getPixel(65, 125), screen.getPixel(100, 125)))

        // A second finger goes down at 292 and moves to 352: the pinch begins, and the picture
        // stays where it was.
        val panned = screen.copy(Bitmap.Config.ARGB_8888, false)
        // A new down at 92 starts a second gesture.
        touch(MotionEvent.ACTION_DOWN, 92f)
        // The second finger's index, 1, is packed into the action above
        // ACTION_POINTER_INDEX_SHIFT, as MotionEvent encodes it.
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 92f, 292f)
        touch(MotionEvent.ACTION_MOVE, 92f, 352f)
        view.draw(Canvas(screen))
        assertTrue(screen.sameAs(panned))
        // It moves on to 412, from 260 to 320 px apart: the picture grows 16/13 times about the
        // fingers' middle (252, 125), and the window (75..110 on the screen) shows at 34..77.
        touch(MotionEvent.ACTION_MOVE, 92f, 412f)
        view.draw(Canvas(screen))
        // Screen x 25 comes from 252 - 227 * 13/16 ≈ 68 before the pinch, on the wall (60..75
        // after the pan); 40 and 72 fall in the window.
        assertEquals(listOf(Color.YELLOW, Color.GREEN, Color.GREEN), listOf(25, 40, 72).map { screen.getPixel(it, 125) })
    }
}
