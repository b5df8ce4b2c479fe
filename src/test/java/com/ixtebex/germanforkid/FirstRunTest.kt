/*
 * Drives the first-run flow through real activities under Robolectric. Each test starts a screen
 * and taps its views, then takes the intent that screen started from Screens.next and opens it
 * with open. The chosen language and avatar therefore travel as extras from form to form and are
 * read back from UserPrefs on the home screen. The first test picks a language and an avatar, and
 * the second takes both Skip buttons. The third checks that a later launch of the language form
 * forwards straight to home.
 */
package com.ixtebex.germanforkid

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import app.vocab.Celebrations
import app.vocab.UserPrefs
import com.ixtebex.germanforkid.funnyui.ChooseLanguageForm
import com.ixtebex.germanforkid.funnyui.IntroAvatarForm
import com.ixtebex.germanforkid.funnyui.StartScreenForm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer

/** First run: ChooseLanguageForm -> IntroAvatarForm -> StartScreenForm, and the two Skips. */
@RunWith(RobolectricTestRunner::class)
class FirstRunTest {
    @get:Rule
    val server = ServerRule()

    /** Home's attention animations loop for ever, so frames run only as the test's clock moves. */
    @Before
    fun pauseFrames() = ShadowChoreographer.setPaused(true)

    /**
     * Builds the activity class named in the intent's component and runs it through create, start
     * and resume with that intent. It then idles 100 ms so posted work settles before the test
     * reads any views. The caller's type argument decides T, and the cast is not checked here.
     */
    private fun <T : Activity> open(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(screen, intent).setup().get().also { Screens.idle(100) }
    }

    @Test
    fun languageAndAvatarChosenOnFirstRunAreKeptAtHome() {
        val choose = Screens.start(ChooseLanguageForm::class.java)
        val list = choose.findViewById<ListView>(R.id.lstList)
        // The list is asserted to hold 31 rows, so the row positions tapped below stay meaningful
        // only while that order holds.
        assertEquals(31, list.adapter.count)
        // Two rows are tapped in turn, so the forwarded "da" shows that only the last pick counts.
        fun row(position: Int) = list.row(position).findViewById<Button>(R.id.btnLanguage)
        row(4).tap() // Czech
        row(5).tap() // Danish
        choose.findViewById<Button>(R.id.btnContinue).tap()
        val toAvatar = Screens.next(choose)!!
        assertEquals("da", toAvatar.getStringExtra("langid_intro"))

        val intro = open<IntroAvatarForm>(toAvatar)
        val grid = intro.findViewById<GridView>(R.id.p2)
        // The grid holds one cell per entry of Celebrations.getAvatarList, so positions 1 and 3
        // depend on that list's order.
        assertEquals(Celebrations.getAvatarList().size, grid.adapter.count)
        fun avatar(position: Int) = grid.row(position)
        avatar(1).findViewById<ImageView>(R.id.t2).tap() // Cat
        avatar(3).findViewById<ImageView>(R.id.t2).tap() // Fox
        // Gives the taps 20 ms to update the cells before their state is read.
        Screens.idle(20)
        // Collects the positions whose marked view is shown; after two taps only the later one, 3,
        // may remain.
        val checked = (0 until grid.adapter.count).filter { avatar(it).findViewById<View>(R.id.O8).isShown }
        assertEquals(listOf(3), checked)
        intro.findViewById<Button>(R.id.E).tap()
        val toHome = Screens.next(intro)!!
        // Masking with the flag checks only that CLEAR_TASK is set, whatever other flags the
        // intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, toHome.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        assertEquals("Fox", toHome.getStringExtra("avatar_intro"))

        val home = open<StartScreenForm>(toHome)
        assertEquals("da", UserPrefs.getLanguage(home))
        assertEquals("Fox", UserPrefs.getUserAvatar(home))
        assertEquals("avatar_fox", Celebrations.getUserAvatarName(home))
        // Opening the asset throws if avatar_fox.png is missing, so this line proves the stored
        // avatar maps to a packaged picture.
        home.assets.open("images/avatars/avatar_fox.png").close()
        assertEquals("Emner", home.findViewById<TextView>(R.id.btnStart).text.toString())
        assertEquals("Danish", home.findViewById<TextView>(R.id.textLanguage).text.toString())
    }

    @Test
    fun skipsGoHomeWithOnlyTheLanguageChosen() {
        val choose = Screens.start(ChooseLanguageForm::class.java)
        choose.findViewById<ListView>(R.id.lstList).row(26).findViewById<Button>(R.id.btnLanguage).tap() // Swedish
        choose.findViewById<Button>(R.id.btnContinue).tap()
        val intro = open<IntroAvatarForm>(Screens.next(choose)!!)
        // This button leaves the avatar form without a pick, so its intent carries no avatar_intro
        // extra, yet home still shows the Swedish chosen before.
        intro.findViewById<Button>(R.id.i1).tap()
        val skipped = Screens.next(intro)!!
        assertFalse(skipped.hasExtra("avatar_intro"))
        val home = open<StartScreenForm>(skipped)
        assertEquals("sv", UserPrefs.getLanguage(home))
        assertEquals("Swedish", home.findViewById<TextView>(R.id.textLanguage).text.toString())

        choose.findViewById<Button>(R.id.btnSkip).tap() // back on the launcher, its own Skip
        val toHome = Screens.next(choose)!!
        // The launcher's own Skip goes straight to StartScreenForm and forwards no language id.
        assertEquals(StartScreenForm::class.java.name, toHome.component!!.className)
        assertFalse(toHome.hasExtra("langid_intro"))
    }

    @Test
    fun secondLaunchAfterTheIntroGoesHomeWithTheStoredLanguage() {
        // The intro is started directly with "fi", as the language form would forward it.
        val intro = Screens.start(IntroAvatarForm::class.java, "langid_intro" to "fi")
        intro.click(R.id.E)
        open<StartScreenForm>(Screens.next(intro)!!)
        // After the intro has finished once, a new launch of the language form starts home instead
        // of its list, and the stored "fi" is kept.
        val launch = Screens.start(ChooseLanguageForm::class.java)
        val home = open<StartScreenForm>(Screens.next(launch)!!)
        assertEquals("fi", UserPrefs.getLanguage(home))
    }
}
