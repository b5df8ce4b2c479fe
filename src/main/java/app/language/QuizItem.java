/*
 * Holds one compound-word quiz entry: the word with its picture and sound names, plus the list of
 * parts it is made of. All four constructor arguments are checked for null. The list is kept as
 * the caller's own object, so later changes to it show through getWordParts.
 */
package app.language;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class QuizItem {
    private String sound;
    private String pic;
    private String word;
    private ArrayList wordParts;

    public QuizItem(String compoundWord, String compoundPic, String compoundSound, ArrayList wordParts) {
        Intrinsics.checkNotNullParameter(compoundWord, "compoundWord");
        Intrinsics.checkNotNullParameter(compoundPic, "compoundPic");
        Intrinsics.checkNotNullParameter(compoundSound, "compoundSound");
        Intrinsics.checkNotNullParameter(wordParts, "wordParts");
        this.word = compoundWord;
        this.pic = compoundPic;
        this.sound = compoundSound;
        this.wordParts = wordParts;
    }

    public final String getSound() {
        return this.sound;
    }

    public final String getPic() {
        return this.pic;
    }

    public final String getWord() {
        return this.word;
    }

    public final ArrayList<QuizPart> getWordParts() {
        return this.wordParts;
    }
}
