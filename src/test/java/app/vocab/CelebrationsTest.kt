/*
 * Exercises Celebrations helpers against the app's assets. It covers parsing vocabulary lines,
 * reading topics and localized values, ordering passed words, random picks, turning carried points
 * into score, and cutting bitmaps into numbered parts.
 */
package app.vocab

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class CelebrationsTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @Test
    fun vocabularyLinesFillTheWordFields() {
        // The second line has too few fields and yields no word; in the first, the key=value pairs
        // follow the three leading fields, and the unknown xx key lands in no field.
        val lines = listOf("dog|dog_pic|dog_sound|en=dog|de=der Hund|plural=dogs|fr=le chien|vi=con chó|cns=狗|xx=?", "broken|line")
        val words = Celebrations.parseWords(ctx, lines, "Animals")
        assertEquals(1, words.size)
        val dog = words[0]
        // Shows the mapping: en to phonetic, de to level, plural to example, fr to spelling, vi to
        // definition, cns to phraseOne, and the topic argument to meaning.
        assertEquals(listOf("dog", "dog_pic", "dog_sound", "dog", "der Hund", "dogs", "le chien", "con chó", "狗", "Animals"),
            listOf(dog.word, dog.imageName, dog.audioName, dog.phonetic, dog.level, dog.example, dog.spelling,
                dog.definition, dog.phraseOne, dog.meaning))
    }

    @Test
    fun dashReadsEveryTopicWithItsOwnTopicName() {
        val all = Celebrations.getTopicWords(ctx, "-")
        // A dash reads every Topic value, so its total equals the sum of the single-topic counts.
        assertEquals(Topic.values().sumOf { Celebrations.getTopicWords(ctx, it.name).size }, all.size)
        assertTrue(all.any { it.meaning == "Colors" } && all.any { it.meaning == "Numbers" })
        assertEquals(Celebrations.getTopicWords(ctx, "Colors").map { it.word }, all.filter { it.meaning == "Colors" }.map { it.word })
        // countTopicEntries is given the lower-case topic name and counts the same entries.
        assertEquals(Celebrations.getTopicWords(ctx, "Colors").size, Celebrations.countTopicEntries(ctx, "colors"))
    }

    @Test
    fun lookupValuesFallsBackToEnglishThenToTheDefaults() {
        val keys = listOf("update", "no_such_key")
        val defaults = listOf("Update!", "Fallback")
        assertEquals(listOf("Aktualisieren", "Fallback"), Celebrations.lookupValues(ctx, "localization/update.txt", "de", keys, defaults))
        // An unknown language code takes the English value; a missing key takes the default at the
        // same position.
        assertEquals(listOf("Update", "Fallback"), Celebrations.lookupValues(ctx, "localization/update.txt", "xx", keys, defaults))
        assertEquals(defaults, Celebrations.lookupValues(ctx, "localization/missing.txt", "de", keys, defaults))
    }

    @Test
    fun sortPassedLastKeepsTheOrderOfTheOthers() {
        val words = listOf("c", "Apple ", "d", "bee", "e").map { WordEntry(ctx, it, "", "", "") }
        // Passed keys match regardless of case and trailing space, so "Apple " goes last too; both
        // groups keep their input order.
        val sorted = Celebrations.sortPassedLast(arrayListOf("apple", "bee"), ArrayList(words))
        assertEquals(listOf("c", "d", "e", "Apple ", "bee"), sorted.map { it.word })
    }

    @Test
    fun randomNumbersCoverBothBoundsAndDoNotRepeat() {
        assertEquals(setOf(3, 4, 5), (1..300).map { Celebrations.randomInt(3, 5) }.toSet())
        repeat(20) {
            // Four distinct values from 0 to 6 inclusive, checked over twenty draws.
            val picked = Celebrations.shuffledRange(0, 6, 4)
            assertEquals(4, picked.toSet().size)
            assertTrue(picked.all { it in 0..6 })
        }
    }

    @Test
    fun everyTenCarriedPointsGiveOneScorePoint() {
        UserPrefs.setScore(ctx, 100)
        Celebrations.setCarryOver(7)
        Celebrations.convertCarryToPoints(ctx)
        assertEquals(100, UserPrefs.getScore(ctx))
        // 7 carried gives no point and stays; 7 + 16 = 23 gives two points and leaves 3.
        Celebrations.setCarryOver(Celebrations.getCarryOver() + 16)
        Celebrations.convertCarryToPoints(ctx)
        assertEquals(102, UserPrefs.getScore(ctx))
        assertEquals(3, Celebrations.carryOver)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun splitBitmapNumbersThePartsRowByRow() {
        val bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        val colors = intArrayOf(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW)
        // Each 2x2 quadrant gets one colour: index (y/2)*2 + x/2 gives red top-left, green
        // top-right, blue bottom-left and yellow bottom-right.
        for (x in 0 until 4) for (y in 0 until 4) bmp.setPixel(x, y, colors[(y / 2) * 2 + x / 2])
        val parts = Celebrations.splitBitmap(bmp, 2)
        assertEquals(listOf(0, 1, 2, 3), parts.map { it.index })
        assertEquals(colors.toList(), parts.map { it.bitmap.getPixel(1, 1) })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun everyVocabularyPictureCutsIntoFourPiecesThatDiffer() {
        for (file in ctx.assets.list("images/vocab")!!) {
            val parts = Celebrations.splitBitmap(Celebrations.loadVocabImage(ctx, file.removeSuffix(".png")), 2).map { it.bitmap }
            for (a in 0 until 4) for (b in a + 1 until 4) assertTrue(file, !parts[a].sameAs(parts[b]))
        }
    }
}
