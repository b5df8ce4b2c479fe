/*
 * Tags each kind of user value with the integer code that ProgressDatabase writes into Data2.Col1
 * and filters rows on.
 */
package app.vocab;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum UserVarType {
    BOOKMARK_TOPIC(0),
    SPEAKING_TOPICS(23);
    
    private static final EnumEntries lookup = EnumEntriesKt.enumEntries(values());
    private int code;

    private UserVarType(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
