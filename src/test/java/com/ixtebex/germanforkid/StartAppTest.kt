/*
 * Starts the app from the launch intent that the package manager builds from the manifest. It
 * prints the texts of the first screen and draws its window into target/start.png. NATIVE graphics
 * mode lets the drawing produce real pixels, and ServerRule points the app at the local server
 * while it starts. Last, it checks that the first list holds 31 entries, Arabic among them.
 */
package com.ixtebex.germanforkid

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): starts the app as Android would, from the manifest's launcher
 * activity, prints the texts that the first screen shows and saves its picture as target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest {
    @get:Rule
    val server = ServerRule()

    @Test
    fun launcherStartsAndListsTheLanguages() {
        val app = RuntimeEnvironment.getApplication()
        // The activity class is taken from this intent, so the test follows whichever launcher
        // activity the manifest names.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activityClass = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val root = activity.window.decorView
        val texts = Screens.texts(root)
        println("${activityClass.simpleName} shows:")
        texts.forEach { println("  $it") }

        // The bitmap takes the decor view's laid-out size. A width or height of zero would make
        // createBitmap throw.
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        File("target/start.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("picture: target/start.png")

        // findList returns the first ListView met in a depth-first walk that takes children in
        // index order.
        val list = findList(root)!!
        // Counts the adapter's entries rather than the rows shown, so entries scrolled off the
        // screen count too.
        assertEquals(31, list.adapter.count)
        assertTrue(texts.contains("Arabic (العربية)"))
    }

    private fun findList(view: View): ListView? {
        if (view is ListView) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findList(view.getChildAt(i))?.let { return it }
        return null
    }
}
