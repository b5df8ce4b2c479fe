/*
 * Holds one language's id and display name. Both are rejected if null at construction, and there
 * are no setters, so neither getter ever returns null.
 */
package app.language;

import kotlin.jvm.internal.Intrinsics;

public final class LanguageObj {
    private String langId;
    private String langName;

    public LanguageObj(String langID, String langName) {
        Intrinsics.checkNotNullParameter(langID, "langID");
        Intrinsics.checkNotNullParameter(langName, "langName");
        this.langId = langID;
        this.langName = langName;
    }

    public final String getLangId() {
        return this.langId;
    }

    public final String getLangName() {
        return this.langName;
    }
}
