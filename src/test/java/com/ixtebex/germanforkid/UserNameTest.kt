/*
 * Drives the name entry from the home screen through UserNameActivity and back. The names are
 * typed in a fixed order: blank, "Mia", then "Max " with a trailing space. A blank name must be
 * refused with the stored values left as they were. Each other name must close the screen, and
 * home must show the trimmed name after it is brought back to the front. The user id must be set
 * on the first saved name and must stay the same when the name changes.
 */
package com.ixtebex.germanforkid

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.vocab.UserPrefs
import com.ixtebex.germanforkid.funnyui.StartScreenForm
import com.ixtebex.germanforkid.funnyui.UserNameActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer

/** UserNameActivity, from home's name entry: the name is stored, given an id once, and shown at home. */
@RunWith(RobolectricTestRunner::class)
class UserNameTest {
    @get:Rule
    val server = ServerRule()

    @Test
    fun theTypedNameIsStoredAndShownAtHome() {
        ShadowChoreographer.setPaused(true) // home's animations loop for ever
        // setup() takes the activity through create, start and resume, so home's texts are filled
        // before the first check.
        val homeScreen = Robolectric.buildActivity(StartScreenForm::class.java).setup()
        val home = homeScreen.get()
        Screens.idle(100)
        // Before any name is saved, the welcome line reads "Hallo!".
        assertEquals("Hallo!", home.findViewById<TextView>(R.id.textWelcome).text.toString())

        var ids = listOf<Int>()
        for (typed in listOf("  ", "Mia", "Max ")) {
            home.findViewById<TextView>(R.id.textUserName).tap()
            // Home's tap only records an intent, so the name screen is started here by hand, and
            // the following line checks that home asked for this class.
            val screen = Screens.start(UserNameActivity::class.java)
            assertEquals(UserNameActivity::class.java.name, Screens.next(home)!!.component!!.className)
            screen.findViewById<EditText>(R.id.edtUserName).setText(typed)
            screen.findViewById<Button>(R.id.btnSaveName).tap()
            if (typed.isBlank()) {
                // A blank name, even all spaces, keeps the screen open and marks the field with
                // "?". The stored name stays "." and the id stays 0.
                assertFalse(screen.isFinishing)
                assertEquals("?", screen.findViewById<EditText>(R.id.edtUserName).error)
                assertEquals(".", UserPrefs.getUserName(home))
                assertEquals(0, UserPrefs.getUserId(home))
                continue
            }
            assertTrue(screen.isFinishing)
            // Home is taken through the lifecycle back to resumed so that it reads the stored name
            // again.
            homeScreen.pause().stop().restart().start().resume()
            Screens.idle(100)
            // The shown name is trimmed, so "Max " appears as "Max".
            assertEquals(typed.trim(), home.findViewById<TextView>(R.id.textWelcome).text.toString())
            // Only the two non-blank names add an id, so ids has exactly two entries.
            ids = ids + UserPrefs.getUserId(home)
        }
        assertNotEquals(0, ids[0])
        // Renaming keeps the id that the first save gave.
        assertEquals(ids[0], ids[1])
    }
}
