/*
 * Runs InsertionAdapter and PooledQuery against an in-memory Room database with one words table,
 * then reads back what they wrote or selected.
 */
package app.db.statement

import android.database.Cursor
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.SupportSQLiteStatement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A Room database with one table, written by hand where Room's compiler would generate it. */
abstract class WordsDatabase : RoomDatabase()

/**
 * Room's builder looks up the class named after the database with an _Impl suffix, so this name
 * has to stay as it is.
 */
class WordsDatabase_Impl : WordsDatabase() {
    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper =
        config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name).callback(object : SupportSQLiteOpenHelper.Callback(1) {
                // Runs when the in-memory database is first opened, so each new database instance
                // starts with an empty words table.
                override fun onCreate(db: SupportSQLiteDatabase) = db.execSQL("CREATE TABLE words (word TEXT, points INTEGER)")
                override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
            }).build())

    override fun createInvalidationTracker() = InvalidationTracker(this, "words")

    override fun clearAllTables() {}
}

@RunWith(RobolectricTestRunner::class)
class RoomStatementsTest {
    /**
     * Queries on the main thread are allowed because the tests run there and Room rejects them
     * otherwise.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), WordsDatabase::class.java)
        .allowMainThreadQueries().build()

    /**
     * Turns each row into word=points, from columns 0 and 1, until moveToNext fails, and closes
     * the cursor afterwards.
     */
    private fun rows(cursor: Cursor) = cursor.use { generateSequence { if (it.moveToNext()) it.getString(0) + "=" + it.getLong(1) else null }.toList() }

    @Test
    fun insertionAdapterInsertsEachObjectAsARow() {
        val adapter = object : InsertionAdapter(db) {
            override fun createQuery() = "INSERT INTO words (word, points) VALUES (?, ?)"
            override fun bind(statement: SupportSQLiteStatement, obj: Any) {
                val (word, points) = obj as Pair<*, *>
                statement.bindString(1, word as String)
                statement.bindLong(2, points as Long)
            }
        }
        adapter.insert("Hund" to 3L)
        adapter.insert("Katze" to 5L)
        assertEquals(listOf("Hund=3", "Katze=5"), rows(db.query("SELECT word, points FROM words ORDER BY word", null)))
    }

    @Test
    fun pooledQueryBindsItsArgumentsAndIsReusedFromThePool() {
        db.openHelper.writableDatabase.execSQL("INSERT INTO words VALUES ('Hund', 3), ('Katze', 5), ('Maus', 5)")
        // The second argument is the number of placeholders to bind, here two; bind indices start
        // at 1.
        val query = PooledQuery.acquire("SELECT word, points FROM words WHERE points = ? AND word <> ?", 2)
        query.bindLong(1, 5)
        query.bindString(2, "Maus")
        // points = 5 matches Katze and Maus, and word <> 'Maus' drops Maus, leaving only Katze=5.
        assertEquals(listOf("Katze=5"), rows(db.query(query)))
        query.release()
        val again = PooledQuery.acquire("SELECT word, points FROM words WHERE points < ?", 1)
        // After release the pool hands back the same object, now carrying the new SQL and one
        // placeholder.
        assertSame(query, again)
        again.bindLong(1, 4)
        assertEquals(listOf("Hund=3"), rows(db.query(again)))
    }
}
