/*
 * Checks that addScore changes the total and daily scores alike, negative amounts included (40 + 3
 * - 1 = 42, and 5 + 3 - 1 = 7), and that addGifts stops at zero (3 - 5 gives 0).
 */
package app.vocab

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserPrefsTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @Test
    fun addScoreAlsoAddsToTheDailyScore() {
        UserPrefs.setScore(ctx, 40)
        UserPrefs.setDailyScore(ctx, 5)
        UserPrefs.addScore(ctx, 3)
        UserPrefs.addScore(ctx, -1)
        assertEquals(42, UserPrefs.getScore(ctx))
        assertEquals(7, UserPrefs.getDailyScore(ctx))
    }

    @Test
    fun giftsNeverDropBelowZero() {
        UserPrefs.setGifts(ctx, 2)
        UserPrefs.addGifts(ctx, 1)
        assertEquals(3, UserPrefs.getGifts(ctx))
        UserPrefs.addGifts(ctx, -5)
        assertEquals(0, UserPrefs.getGifts(ctx))
    }
}
