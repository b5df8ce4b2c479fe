package com.ixtebex.germanforkid

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import app.vocab.Celebrations
import app.vocab.FontLoader
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import server.ReplacementServer
import java.io.File
import java.time.Duration

/** What the screen tests share: the app's state before a screen starts, and a way to read it. */
object Screens {
    val app: Context get() = RuntimeEnvironment.getApplication()

    /**
     * The state that the home screen leaves on a device: the seed database copied to filesDir
     * (StartScreenForm.copyAssetIfMissing), the sticker tables made, the app's fonts in
     * FontLoader's cache (some screens read a font while they are constructed), and every sound
     * playable (Robolectric plays none).
     */
    fun prepareDevice() {
        // Overwrites data.db on every call, so marks from an earlier test do not carry over.
        app.assets.open("files/data.db").use { seed -> File(app.filesDir, "data.db").outputStream().use { seed.copyTo(it) } }
        Celebrations.init(app) // home also makes the sticker tables
        // Needs the cache that init sets up; !! throws if there is none.
        Celebrations.getCache()!!.run { createStickersTable(); createStickersV2Table() }
        listOf("Dosis-Bold", "Dosis-Regular", "FredokaOne-Regular").forEach { FontLoader.loadTypeface("fonts/$it.ttf", app) }
        // Every data source reports a 100 ms length and prepares with no delay, so any sound can
        // be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
    }

    /** Starts the screen as its caller does, with these extras, and lets its first posts run. */
    fun <T : Activity> start(screen: Class<T>, vararg extras: Pair<String, Any>): T {
        val intent = Intent(app, screen)
        // Only String, Int and Boolean extras are put; any other type fails with "extra <key>".
        for ((key, value) in extras) when (value) {
            is String -> intent.putExtra(key, value)
            is Int -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            else -> error("extra $key")
        }
        // setup() runs create, start, post-create, resume and visible, as a real start does.
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        idle()
        return activity
    }

    /** Runs what the main looper holds, and what is posted within [millis] of now. */
    fun idle(millis: Long = 0) {
        val looper = shadowOf(Looper.getMainLooper())
        // idleFor moves the paused looper's clock, so posts delayed up to [millis] run; idle()
        // runs only what is due now.
        if (millis > 0) looper.idleFor(Duration.ofMillis(millis)) else looper.idle()
    }

    /** The texts of the visible text views under [view], in layout order. */
    fun texts(view: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            // A view that is not VISIBLE hides its whole subtree, so its children are skipped as
            // well.
            if (v.visibility != View.VISIBLE) return
            // Blank texts are left out, so empty labels do not count.
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return out
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)

    /** The next screen that [activity] started (its class), or null. */
    fun next(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    private val players = ArrayList<ShadowMediaPlayer>()

    /**
     * Keeps each MediaPlayer made from now on, so that [playing] can tell what it plays. A packaged
     * sound (assets.openFd) is told by its offset in the package.
     */
    fun recordPlayers() {
        // Clears players from an earlier test, so only this test's players count.
        players.clear()
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        // A file-descriptor source is keyed by its offset alone, so asset() and a player opened on
        // the same packaged file give equal sources.
        DataSource.setFileDescriptorTransform { _, offset -> "package@$offset" }
    }

    /** The data source of a packaged sound, such as "audio/dog.mp3". */
    fun asset(path: String): DataSource = app.assets.openFd(path).use { DataSource.toDataSource(it.fileDescriptor, it.startOffset, it.length) }

    /** Whether a player recorded since [recordPlayers] is playing this source now. */
    fun playing(source: DataSource) = players.any { it.dataSource == source && it.state == ShadowMediaPlayer.State.STARTED }

    /**
     * Same as playing(asset(path)) for a packaged sound path.
     */
    fun playing(asset: String) = playing(asset(asset))

    /**
     * Runs the main looper, its clock moving with real time, until [done] holds: for work that
     * another thread posts to it (a server's answer through Volley). False if [done] still fails
     * after [millis].
     */
    fun until(millis: Long = 10000, done: () -> Boolean): Boolean {
        // The deadline is wall-clock time, not looper time.
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            // Moves the looper 20 ms each turn; the sleep gives other threads real time to post.
            idle(20)
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** Starts the screen that [intent] names, with its extras, as startActivity does. */
    fun follow(intent: Intent): Activity {
        // The intent must name its class; !! throws on an intent with no component.
        val screen = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        idle()
        return activity
    }
}

/** The text of the text view [id] on this screen. */
fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Taps the view [id], which must show, as a child does, and runs what it posts within [millis]. */
fun Activity.click(id: Int, millis: Long = 0) {
    findViewById<View>(id).tap()
    Screens.idle(millis)
}

/**
 * Taps this view as a child does: it must show, it and every parent visible (View.isShown), at a
 * size. A disabled view takes the tap and does nothing.
 */
fun View.tap(): Boolean {
    // Until a frame lays out a view its size is 0, so one 20 ms step runs that frame before the
    // size check.
    if (!isLaidOut) Screens.idle(20) // a child sees it once a frame has laid it out
    // Fails the test instead of clicking a view that a child could not see or reach.
    if (!isShown || width == 0 || height == 0) fail("$this: shown $isShown at ${width}x$height")
    // A disabled view is not clicked, and tap() returns false.
    return isEnabled && performClick()
}

/** Where this view stands on the screen: its left and top, in pixels. */
fun View.onScreen() = IntArray(2).also { getLocationOnScreen(it) }

/** Row [position] of this list or grid as the screen shows it, scrolled to (a frame later). */
fun AdapterView<*>.row(position: Int): View {
    // setSelection scrolls the row into view; the 20 ms step lays out the new rows before children
    // are read.
    if (position !in firstVisiblePosition..lastVisiblePosition) setSelection(position).also { Screens.idle(20) }
    // Children count from the first visible row: position 12 with first visible 10 is child 2.
    return getChildAt(position - firstVisiblePosition)
}

/** Taps row [position] of this list or grid as a child does, scrolled to it: the row must show. */
fun AdapterView<*>.tapItem(position: Int): Boolean {
    val row = row(position)
    assertTrue("row $position shows", row.isShown)
    // Clicks with the adapter's id for the position, as a tap on the row would.
    return performItemClick(row, position, getItemIdAtPosition(position))
}

/** The replacement server on 127.0.0.1 for one test, with the app pointed at it (app.server). */
class ServerRule(private val version: String = "1.0", private val audio: File = File(".")) : ExternalResource() {
    lateinit var server: ReplacementServer

    override fun before() {
        // Port 0 is passed; the address in use is read back from url().
        server = ReplacementServer(0, version, File("stubs/server/dictionary.txt"), audio)
        server.start()
        // Set only after start, so the app sees the running server's address.
        System.setProperty("app.server", server.url())
    }

    override fun after() {
        // Cleared before stop, so nothing after the test points at a stopped server.
        System.clearProperty("app.server")
        server.stop()
    }
}
