package app.language;

import checks.NullChecks;

/**
 * Immutable holder. Word, pic and sound are all checked for null.
 */
public final class QuizPart {
    private String pic;
    private String sound;
    private String word;

    public QuizPart(String word, String pic, String sound) {
        NullChecks.checkParameter(word, "word");
        NullChecks.checkParameter(pic, "pic");
        NullChecks.checkParameter(sound, "sound");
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
