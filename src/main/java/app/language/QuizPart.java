/*
 * One part of a compound word, holding its text, picture and sound names, each rejected if null at
 * construction; getWord and getPic return the text and picture.
 */
package app.language;

import kotlin.jvm.internal.Intrinsics;

public final class QuizPart {
    private String pic;
    private String sound;
    private String word;

    public QuizPart(String word, String pic, String sound) {
        Intrinsics.checkNotNullParameter(word, "word");
        Intrinsics.checkNotNullParameter(pic, "pic");
        Intrinsics.checkNotNullParameter(sound, "sound");
        this.word = word;
        this.pic = pic;
        this.sound = sound;
    }

    public final String getPic() {
        return this.pic;
    }

    public final String getWord() {
        return this.word;
    }
}
