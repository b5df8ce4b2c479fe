/*
 * Stores a learner's progress in an SQLite database named data.db through SQLiteOpenHelper. It
 * keeps words finished per topic and game in the learningprogress table, sticker tallies in
 * Stickers and StickersV2, and tagged user values such as bookmarked topics in Data2, keyed by
 * UserVarType codes. Methods that touch the database open their own handle instead of holding one
 * in a field, so calls share no open connection. The sticker tables are created by
 * createStickersTable and createStickersV2Table; before that, the sticker readers and writers
 * swallow the resulting errors. Most readers return an empty or partly filled result on failure,
 * while getDataValues and deleteData let exceptions reach the caller.
 */
package app.vocab;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtebex.germanforkid.funnyui.StickersForm;

import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ProgressDatabase extends SQLiteOpenHelper {
    /**
     * Companion object exposing getDbName to callers that reach it through
     * ProgressDatabase.Companion.
     */
    public static final Companion Companion = new Companion(null);
    private static final String dbName;
    private static final String tableName;
    private static final int version = 1;

    public ProgressDatabase(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int requestedVersion) {
        // The helper's version comes from the version constant; requestedVersion is not passed on.
        super(context, name, cursorFactory, version);
    }

    static {
        tableName = "learningprogress";
        dbName = "data.db";
    }

    public static final class Companion {
        private Companion() {
        }

        public final String getDbName() {
            return ProgressDatabase.getDbName();
        }

        /**
         * Delegates to the private constructor, ignoring the marker; the static Companion field is
         * created through it with null.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase db) {
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * IF NOT EXISTS lets this run repeatedly without error once the table exists; rows pair an
     * integer sticker id with its use count.
     */
    public final void createStickersTable() {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        writableDatabase.execSQL("CREATE TABLE IF NOT EXISTS `Stickers` ( `sticker_id` INTEGER, `count` INTEGER)");
        writableDatabase.close();
    }

    /**
     * Same as createStickersTable for the name-keyed StickersV2 table, whose rows
     * recordStickerNameUse writes.
     */
    public final void createStickersV2Table() {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        writableDatabase.execSQL("CREATE TABLE IF NOT EXISTS `StickersV2` ( `sticker_name` VARCHAR, `count` INTEGER)");
        writableDatabase.close();
    }

    /**
     * Reads every Stickers row as an id and count pair in the order SQLite returns them. If the
     * table is missing or a read fails, the exception is swallowed and the rows gathered so far,
     * possibly none, are returned.
     */
    public final ArrayList<StickersForm.NumberedStickerItem> getStickerCounts() {
        ArrayList<StickersForm.NumberedStickerItem> arrayList = new ArrayList<>();
        try {
            SQLiteDatabase readableDatabase = getReadableDatabase();
            Cursor rawQuery = readableDatabase.rawQuery("SELECT sticker_id, count FROM Stickers", null);
            while (rawQuery.moveToNext()) {
                arrayList.add(new StickersForm.NumberedStickerItem(rawQuery.getInt(0), rawQuery.getInt(1)));
            }
            readableDatabase.close();
        } catch (Exception unused) {
        }
        return arrayList;
    }

    /**
     * Name-keyed counterpart of getStickerCounts over StickersV2, returning whatever was read
     * before any failure.
     */
    public final ArrayList<StickersForm.NamedStickerItem> getStickerNames() {
        ArrayList<StickersForm.NamedStickerItem> arrayList = new ArrayList<>();
        try {
            SQLiteDatabase readableDatabase = getReadableDatabase();
            Cursor rawQuery = readableDatabase.rawQuery("SELECT sticker_name, count FROM StickersV2", null);
            while (rawQuery.moveToNext()) {
                String string = rawQuery.getString(0);
                arrayList.add(new StickersForm.NamedStickerItem(string, rawQuery.getInt(1)));
            }
            readableDatabase.close();
        } catch (Exception unused) {
        }
        return arrayList;
    }

    public final ArrayList<StickersForm.NamedStickerItem> getS3StickerNames() {
        ArrayList<StickersForm.NamedStickerItem> arrayList = new ArrayList<>();
        try {
            SQLiteDatabase readableDatabase = getReadableDatabase();
            // In LIKE, '_' matches any single character, so this selects names starting with 's3'
            // plus any one character, such as 's3_cat' or 's3xcat'; SQLite's LIKE also ignores
            // ASCII case, so 'S3_cat' matches too.
            Cursor rawQuery = readableDatabase.rawQuery("SELECT sticker_name, count FROM StickersV2 WHERE sticker_name LIKE 's3_%'", null);
            while (rawQuery.moveToNext()) {
                String string = rawQuery.getString(0);
                arrayList.add(new StickersForm.NamedStickerItem(string, rawQuery.getInt(1)));
            }
            readableDatabase.close();
        } catch (Exception unused) {
        }
        return arrayList;
    }

    /**
     * Returns the words stored for one topic and game pair. A topic of '-' in any letter case
     * returns an empty list without opening the database; addWord never stores '-' as a topic,
     * replacing it with the word's meaning.
     */
    public final ArrayList<String> getWords(String topic, String game) {
        ArrayList<String> arrayList = new ArrayList<>();
        try {
            if (StringsKt.equals(topic, "-", true)) {
                return arrayList;
            }
            SQLiteDatabase readableDatabase = getReadableDatabase();
            Cursor rawQuery = readableDatabase.rawQuery("SELECT word FROM " + tableName + " WHERE topic = ? AND game = ?", new String[]{topic, game});
            while (rawQuery.moveToNext()) {
                arrayList.add(rawQuery.getString(0));
            }
            readableDatabase.close();
        } catch (Exception unused) {
        }
        return arrayList;
    }

    /**
     * Returns, for the given topic, the number of learningprogress rows for each of twelve fixed
     * game codes. Because the outer select runs over a literal list of codes, a game with no rows
     * still appears, mapped to 0.
     */
    public final HashMap<String, Integer> getGameProgress(String topic) {
        HashMap<String, Integer> hashMap = new HashMap<>();
        // Opened outside the try, so a failure to open the database propagates instead of yielding
        // an empty map.
        SQLiteDatabase readableDatabase = getReadableDatabase();
        try {
            // Builds a derived table of literal game codes joined by UNION; only the first SELECT
            // names the column game, which the later ones inherit. A new code needs its own
            // 'SELECT ... UNION' line before the closing one.
            StringBuilder sb = new StringBuilder();
            sb.append("(SELECT '15' AS game UNION ");
            sb.append("SELECT '13' UNION ");
            sb.append("SELECT '14' UNION ");
            sb.append("SELECT '5' UNION ");
            sb.append("SELECT '6' UNION ");
            sb.append("SELECT '7' UNION ");
            sb.append("SELECT '9' UNION ");
            sb.append("SELECT '16' UNION ");
            sb.append("SELECT '17' UNION ");
            sb.append("SELECT '19' UNION ");
            sb.append("SELECT '20' UNION ");
            sb.append("SELECT '10')");
            // Correlated subquery: for each code t1.game, it counts rows whose game equals it and
            // whose topic is the bound argument. Example: three rows for topic 'animals' and game
            // '5' put '5' -> 3 in the map.
            Cursor rawQuery = readableDatabase.rawQuery("SELECT game, (SELECT count(*) FROM " + tableName + " t2 WHERE t2.game = t1.game AND t2.topic = ?) AS progress FROM " + sb.toString() + " t1", new String[]{topic});
            while (rawQuery.moveToNext()) {
                String string = rawQuery.getString(0);
                hashMap.put(string, Integer.valueOf(rawQuery.getInt(1)));
            }
        } catch (Exception unused) {
        }
        readableDatabase.close();
        return hashMap;
    }

    /**
     * Returns, for each topic of the category, a Dimensions pairing the topic's total size with
     * the number of learningprogress rows for it across all games. Keys are lowercase enum names,
     * and rows count only when their topic column equals that lowercase name exactly.
     */
    public final HashMap<String, Dimensions> getTopicProgress(Context context, int categoryId) {
        HashMap<String, Dimensions> hashMap = new HashMap<>();
        SQLiteDatabase readableDatabase = getReadableDatabase();
        try {
            Topic[] values = Topic.values();
            int length = values.length;
            // position of the first topic in the category, 0 when there is none
            int firstIndex = 0;
            while (true) {
                if (firstIndex >= length) {
                    firstIndex = 0;
                    break;
                }
                if (values[firstIndex].getCategoryId() == categoryId) {
                    break;
                }
                firstIndex++;
            }
            // Only positions firstIndex and lastIndex open and close the parenthesised union, so
            // the SQL is well formed only when the category's topics sit at consecutive positions
            // in Topic.values() and the count covers that run. Example: topics at positions 4, 5
            // and 6 with a count of 3 give lastIndex 6 and three SELECTs closed by ') t2'.
            int lastIndex = Celebrations.getCategoryTopicCount(categoryId) + firstIndex - 1;
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            // When no topic belongs to the category, the builder holds only '(', so the query
            // fails, the exception is caught and printed, and an empty map is returned.
            for (int index = 0; index < values.length; index++) {
                Topic topic = values[index];
                if (topic.getCategoryId() == categoryId) {
                    String name = topic.name().toLowerCase();
                    // A one-topic category has firstIndex equal to lastIndex, so its single row
                    // both names the column and closes the subquery with ") t2".
                    if (index == firstIndex && index == lastIndex) {
                        sb.append("SELECT '" + name + "' AS topic) t2");
                    } else if (index == firstIndex) {
                        sb.append("SELECT '" + name + "' AS topic UNION ");
                    } else if (index == lastIndex) {
                        sb.append("SELECT '" + name + "') t2");
                    } else {
                        sb.append("SELECT '" + name + "' UNION ");
                    }
                }
            }
            // Unlike getGameProgress, this counts a topic's rows in every game, not in one game.
            Cursor rawQuery = readableDatabase.rawQuery("SELECT t2.topic, (SELECT COUNT(*) FROM " + tableName + " t1 WHERE t1.topic = t2.topic) AS progress FROM " + sb.toString(), null);
            while (rawQuery.moveToNext()) {
                String topic = rawQuery.getString(0);
                // Size is the entry count times the topic's game count. Example: 12 entries in 2
                // games give 24.
                hashMap.put(topic, new Dimensions(Celebrations.countTopicEntries(context, topic) * Celebrations.getTopicGameCount(topic), rawQuery.getInt(1)));
            }
        } catch (Exception e) {
            System.out.print(e.getMessage());
        }
        readableDatabase.close();
        return hashMap;
    }

    /**
     * Increments the use count of a sticker id, inserting it with count 1 on first use. The id is
     * an int, so concatenating it produces a numeric literal. Errors, including a missing Stickers
     * table, are swallowed.
     */
    public final void recordStickerUse(int stickerId) {
        try {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            String query = "SELECT COUNT(sticker_id) FROM Stickers WHERE sticker_id = " + stickerId;
            Cursor rawQuery = writableDatabase.rawQuery(query, null);
            // COUNT always yields one row, so this picks UPDATE when the id exists and INSERT
            // otherwise. Example: the first call for id 7 stores (7, 1); a second call makes it
            // (7, 2).
            if (rawQuery.moveToNext()) {
                if (rawQuery.getInt(0) > 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("UPDATE Stickers SET count = count + 1 WHERE sticker_id = ");
                    sb.append(stickerId);
                    query = sb.toString();
                } else {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("INSERT INTO Stickers (sticker_id, count) VALUES (");
                    sb2.append(stickerId);
                    sb2.append(", 1)");
                    query = sb2.toString();
                }
            }
            writableDatabase.execSQL(query);
            writableDatabase.close();
        } catch (Exception unused) {
        }
    }

    /**
     * Name-keyed version of recordStickerUse over StickersV2; the name is bound as a parameter in
     * every statement, so any text works as a key.
     */
    public final void recordStickerNameUse(String stickerName) {
        try {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            String query = "SELECT COUNT(sticker_name) FROM StickersV2 WHERE sticker_name = ?";
            Cursor rawQuery = writableDatabase.rawQuery(query, new String[]{stickerName});
            if (rawQuery.moveToNext()) {
                if (rawQuery.getInt(0) > 0) {
                    query = "UPDATE StickersV2 SET count = count + 1 WHERE sticker_name = ?";
                } else {
                    query = "INSERT INTO StickersV2 (sticker_name, count) VALUES (?, 1)";
                }
            }
            writableDatabase.execSQL(query, new Object[]{stickerName});
            writableDatabase.close();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * True when Data2 holds at least one row tagged BOOKMARK_TOPIC whose Col2 equals topicStr;
     * false when there is none or the query throws.
     */
    public final boolean isBookmarkedTopic(String topicStr) {
        int count;
        try {
            SQLiteDatabase readableDatabase = getReadableDatabase();
            String query = "SELECT COUNT(*) FROM Data2 WHERE Col1 = " + UserVarType.BOOKMARK_TOPIC.getCode() + " AND Col2 = ?";
            Cursor rawQuery = readableDatabase.rawQuery(query, new String[]{topicStr});
            if (rawQuery.moveToFirst()) {
                count = rawQuery.getInt(0);
            } else {
                count = 0;
            }
            readableDatabase.close();
            if (count > 0) {
                return true;
            }
            return false;
        } catch (Exception unused) {
            return false;
        }
    }

    /**
     * Turns each bookmarked Col2 value back into a Topic by exact enum constant name, then sorts
     * the list with WordComparator. A stored value naming no constant makes valueOf throw, and the
     * method then returns the unsorted topics read before it.
     */
    public final ArrayList<TopicView> getBookmarkedTopics() {
        ArrayList<TopicView> arrayList = new ArrayList<>();
        try {
            SQLiteDatabase readableDatabase = getReadableDatabase();
            Cursor rawQuery = readableDatabase.rawQuery("SELECT Col2 FROM Data2 WHERE Col1 = " + UserVarType.BOOKMARK_TOPIC.getCode(), null);
            while (rawQuery.moveToNext()) {
                Topic valueOf = Topic.valueOf(rawQuery.getString(0));
                arrayList.add(new TopicView(valueOf));
            }
            readableDatabase.close();
            List<TopicView> sortedWith = CollectionsKt.sortedWith(arrayList, new WordComparator());
            arrayList = new ArrayList<>(sortedWith);
        } catch (Exception e) {
            System.out.print(e.getMessage());
        }
        return arrayList;
    }

    /**
     * Inserts a bookmark row when bookmarked is true, otherwise deletes matching rows. The insert
     * does not check for an existing row, so bookmarking twice stores two rows; one unbookmark
     * call removes both, since DELETE matches every copy. Returns false only when the statement
     * throws.
     */
    public final boolean setBookmarkTopic(String topicStr, boolean bookmarked) {
        try {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            String query = "INSERT INTO Data2 (Col1, Col2) VALUES (" + UserVarType.BOOKMARK_TOPIC.getCode() + ", ?)";
            if (!bookmarked) {
                query = "DELETE FROM Data2 WHERE Col1 = " + UserVarType.BOOKMARK_TOPIC.getCode() + " AND Col2 = ?";
            }
            writableDatabase.execSQL(query, new Object[]{topicStr});
            writableDatabase.close();
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    /**
     * Returns every Col2 value stored under the type's code, in SQLite's row order. There is no
     * try here, so a database error reaches the caller.
     */
    public final ArrayList<String> getDataValues(UserVarType userVarType) {
        ArrayList<String> arrayList = new ArrayList<>();
        String query = "SELECT Col2 FROM Data2 WHERE Col1 = " + userVarType.getCode();
        SQLiteDatabase readableDatabase = getReadableDatabase();
        Cursor rawQuery = readableDatabase.rawQuery(query, null);
        while (rawQuery.moveToNext()) {
            arrayList.add(rawQuery.getString(0));
        }
        readableDatabase.close();
        return arrayList;
    }

    /**
     * Removes every row of the given type whose Col2 equals col2; exceptions propagate to the
     * caller.
     */
    public final void deleteData(UserVarType userVarType, String col2) {
        String query = "DELETE FROM Data2 WHERE Col1=" + userVarType.getCode() + " AND Col2 = ?";
        SQLiteDatabase writableDatabase = getWritableDatabase();
        writableDatabase.execSQL(query, new Object[]{col2});
        writableDatabase.close();
    }

    /**
     * Deleting first and then inserting leaves exactly one row holding this value for the type
     * after a successful call, however many copies existed. Example: two copies of 'x' become one.
     * Errors are swallowed.
     */
    public final void replaceData(UserVarType userVarType, String value) {
        try {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            writableDatabase.execSQL("DELETE FROM Data2 WHERE Col1 = " + userVarType.getCode() + " AND Col2 = ?", new Object[]{value});
            writableDatabase.execSQL("INSERT INTO Data2 (Col1, Col2) VALUES (" + userVarType.getCode() + ", ?)", new Object[]{value});
            writableDatabase.close();
        } catch (Exception unused) {
        }
    }

    /**
     * Takes game first, the reverse of getWords. Returns 0 when no words exist and -1 when the
     * query throws, so callers can tell a failure from an empty result.
     */
    public final int countWords(String game, String topic) {
        try {
            SQLiteDatabase readableDatabase = getReadableDatabase();
            Cursor rawQuery = readableDatabase.rawQuery("SELECT COUNT(word) FROM " + tableName + " WHERE game = ? AND topic = ?", new String[]{game, topic});
            int count = rawQuery.moveToFirst() ? rawQuery.getInt(0) : 0;
            readableDatabase.close();
            return count;
        } catch (Exception unused) {
            return -1;
        }
    }

    /**
     * Inserts a word unless the same word, topic and game triple is already stored, and returns
     * whether a row was added. An error also returns false, the same as a duplicate.
     */
    public final boolean addWord(WordEntry wordEntry, String topicString, String game) {
        boolean added;
        try {
            // Trimming and lowercasing make ' Apple' and 'apple' the same entry.
            String lowerCase = StringsKt.trim(wordEntry.getWord()).toString().toLowerCase();
            // A topic of '-', after trimming and in any case, is replaced by the trimmed,
            // lowercased meaning. Example: word 'Apple', meaning ' Fruit' and topic '-' store
            // ('apple', 'fruit', game). Any other topic is stored as given, untrimmed.
            if (StringsKt.equals(StringsKt.trim(topicString).toString(), "-", true)) {
                topicString = StringsKt.trim(wordEntry.getMeaning()).toString().toLowerCase();
            }
            SQLiteDatabase writableDatabase = getWritableDatabase();
            int count = 0;
            Cursor rawQuery = writableDatabase.rawQuery("SELECT COUNT(word) FROM " + tableName + " WHERE word = ? AND topic = ? AND game = ?", new String[]{lowerCase, topicString, game});
            if (rawQuery.moveToFirst()) {
                count = rawQuery.getInt(0);
            }
            if (count <= 0) {
                writableDatabase.execSQL("INSERT INTO " + tableName + " (word, topic, game) VALUES (?, ?, ?)", new Object[]{lowerCase, topicString, game});
                added = true;
            } else {
                added = false;
            }
            writableDatabase.close();
            return added;
        } catch (Exception unused) {
            return false;
        }
    }

    /**
     * Static accessor for the file name; Companion.getDbName forwards to it.
     */
    public static final String getDbName() {
        return dbName;
    }
}
