/*
 * Tests ProgressDatabase on a fresh copy of the seed database. It covers passed words per topic
 * and game, game and topic progress, topic bookmarks, and sticker counts by number and by name.
 */
package app.vocab

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProgressDatabaseTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private lateinit var db: ProgressDatabase

    /** As StartScreenForm does: the seed asset copied to filesDir, then opened there. */
    @Before
    fun openACopyOfTheSeed() {
        // Overwrites filesDir/data.db before every test, so each test starts from the seed's
        // contents.
        ctx.assets.open("files/data.db").use { seed -> File(ctx.filesDir, "data.db").outputStream().use { seed.copyTo(it) } }
        Celebrations.init(ctx)
        db = Celebrations.getCache()!!
    }

    private fun word(key: String, topic: String) = WordEntry(ctx, key, "", "", "").also { it.meaning = topic }

    @Test
    fun aWordPassedInOneGameCountsForThatTopicAndGameOnly() {
        // The key is stored trimmed and lower-cased, so adding red again for the same topic and
        // game returns false.
        assertTrue(db.addWord(word(" Red ", "Colors"), "colors", "5"))
        assertFalse(db.addWord(word("red", "Colors"), "colors", "5"))
        assertEquals(listOf("red"), db.getWords("colors", "5"))
        assertEquals(emptyList<String>(), db.getWords("colors", "6"))
        assertEquals(emptyList<String>(), db.getWords("numbers", "5"))
        assertEquals(1, db.countWords("5", "colors"))
        val games = db.getGameProgress("colors")
        // Twelve games per topic, with 0 for a game that has no passed words.
        assertEquals(12, games.size)
        assertEquals(1, games["5"])
        assertEquals(0, games["6"])
        val topics = db.getTopicProgress(ctx, 0)
        assertEquals(Celebrations.getCategoryTopicCount(0), topics.size)
        assertEquals(1, topics["colors"]!!.height)
        // height counts passed words, and width is the topic's entries times the twelve games.
        assertEquals(Celebrations.countTopicEntries(ctx, "colors") * 12, topics["colors"]!!.width)
        assertEquals(0, topics["numbers"]!!.height)
    }

    @Test
    fun aDashTopicStoresTheWordsOwnTopic() {
        // With a dash as the topic, the word's own topic is stored, lower-cased, and nothing goes
        // under the dash.
        assertTrue(db.addWord(word("two", "Numbers"), "-", "13"))
        assertEquals(listOf("two"), db.getWords("numbers", "13"))
        assertEquals(emptyList<String>(), db.getWords("-", "13"))
    }

    @Test
    fun bookmarksAreAddedListedByEnglishNameAndRemoved() {
        db.setBookmarkTopic("Weather", true)
        db.setBookmarkTopic("Animals", true)
        assertTrue(db.isBookmarkedTopic("Weather"))
        // Listed with Animals before Weather, although Weather was added first.
        assertEquals(listOf(Topic.Animals, Topic.Weather), db.bookmarkedTopics.map { it.topic })
        db.setBookmarkTopic("Weather", false)
        assertFalse(db.isBookmarkedTopic("Weather"))
        assertEquals(listOf(Topic.Animals), db.bookmarkedTopics.map { it.topic })
    }

    @Test
    fun stickersAreCountedByNumberAndByName() {
        // Both sticker tables are created before anything is recorded in them.
        db.createStickersTable()
        db.createStickersV2Table()
        db.recordStickerUse(7)
        db.recordStickerUse(3)
        db.recordStickerUse(7)
        db.recordStickerNameUse(Celebrations.getStickerImageName(1))
        db.recordStickerNameUse(Celebrations.getCharacterImageName(2))
        db.recordStickerNameUse(Celebrations.getStickerImageName(1))
        assertEquals(mapOf(7 to 2, 3 to 1), db.stickerCounts.associate { it.number to it.count })
        // getStickerImageName(1) and getCharacterImageName(2) give s3_01 and character_02, counted
        // per name.
        assertEquals(mapOf("s3_01" to 2, "character_02" to 1), db.stickerNames.associate { it.stickerName to it.count })
        // Only the s3_ name appears here, not the character one.
        assertEquals(listOf("s3_01"), db.s3StickerNames.map { it.stickerName })
    }
}
