/*
 * Holds one vocabulary word: its text, phonetic form and asset names fixed at construction, plus
 * many optional text fields and progress flags that callers fill in through setters. Text fields
 * start as empty strings and flags as false, so getters return null only when null is passed in or
 * set. copy() duplicates just part of this state, and ProgressDatabase.addWord reads getWord and
 * getMeaning when storing progress.
 */
package app.vocab;

import android.content.Context;

public final class WordEntry {
    /**
     * These four are set only by the constructor and have no setters.
     */
    private String word;
    private String phonetic;
    private String imageName;
    private String audioName;
    /**
     * Optional fields default to the empty string, so a getter returns "" until its setter is
     * called.
     */
    private String meaning = "";
    private String example = "";
    private String synonym = "";
    private String spelling = "";
    private String definition = "";
    private String topicKey = "";
    private String note = "";
    private String category = "";
    private String level = "";
    private String translation = "";
    private String usage = "";
    private String tag = "";
    private String extra = "";
    private String wordClass = "";
    private String gameName = "";
    private String source = "";
    /**
     * Plain text field, separate from the Android Context the constructor receives.
     */
    private String context = "";
    private String sentence = "";
    private String sentenceTranslation = "";
    private String imageHint = "";
    private String topicName = "";
    private String phraseOne = "";
    private String phraseTwo = "";
    private String phraseThree = "";
    private String topicLabel = "";
    private String subtitle = "";
    private String subtitleTwo = "";
    private String relatedTerm = "";
    private String relatedTerm2 = "";
    private String synopsis = "";
    private String alias = "";
    private String hint = "";
    /**
     * done and hard are initialised explicitly; learned and reviewed take Java's false default.
     */
    private boolean done = false;
    private boolean hard = false;
    private boolean learned;
    private boolean reviewed;

    /**
     * The Context argument is not stored, so copy() can pass null for it.
     */
    public WordEntry(Context context, String word, String phonetic, String imageName, String audioName) {
        this.word = word;
        this.phonetic = phonetic;
        this.imageName = imageName;
        this.audioName = audioName;
    }

    public final String getAlias() {
        return this.alias;
    }

    public final String getAudioName() {
        return this.audioName;
    }

    public final String getCategory() {
        return this.category;
    }

    public final String getContext() {
        return this.context;
    }

    public final String getDefinition() {
        return this.definition;
    }

    public final boolean getDone() {
        return this.done;
    }

    public final String getExample() {
        return this.example;
    }

    public final String getExtra() {
        return this.extra;
    }

    public final String getGameName() {
        return this.gameName;
    }

    public final boolean getHard() {
        return this.hard;
    }

    public final String getHint() {
        return this.hint;
    }

    public final String getImageHint() {
        return this.imageHint;
    }

    public final String getImageName() {
        return this.imageName;
    }

    public final boolean getLearned() {
        return this.learned;
    }

    public final String getLevel() {
        return this.level;
    }

    /**
     * addWord uses this, trimmed and lowercased, as the topic when the topic given is '-'.
     */
    public final String getMeaning() {
        return this.meaning;
    }

    public final String getNote() {
        return this.note;
    }

    public final String getPhonetic() {
        return this.phonetic;
    }

    public final String getPhraseOne() {
        return this.phraseOne;
    }

    public final String getPhraseThree() {
        return this.phraseThree;
    }

    public final String getPhraseTwo() {
        return this.phraseTwo;
    }

    public final boolean getReviewed() {
        return this.reviewed;
    }

    public final String getRelatedTerm() {
        return this.relatedTerm;
    }

    public final String getRelatedTerm2() {
        return this.relatedTerm2;
    }

    public final String getSentence() {
        return this.sentence;
    }

    public final String getSentenceTranslation() {
        return this.sentenceTranslation;
    }

    public final String getSource() {
        return this.source;
    }

    public final String getSpelling() {
        return this.spelling;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final String getSubtitleTwo() {
        return this.subtitleTwo;
    }

    public final String getSynonym() {
        return this.synonym;
    }

    public final String getSynopsis() {
        return this.synopsis;
    }

    public final String getTag() {
        return this.tag;
    }

    public final String getTopicKey() {
        return this.topicKey;
    }

    public final String getTopicLabel() {
        return this.topicLabel;
    }

    public final String getTopicName() {
        return this.topicName;
    }

    public final String getTranslation() {
        return this.translation;
    }

    public final String getUsage() {
        return this.usage;
    }

    public final String getWordClass() {
        return this.wordClass;
    }

    public final void setAlias(String alias) {
        this.alias = alias;
    }

    public final void setCategory(String category) {
        this.category = category;
    }

    public final void setContext(String context) {
        this.context = context;
    }

    public final void setDefinition(String definition) {
        this.definition = definition;
    }

    /**
     * copy() does not carry this, so a copy starts with done false.
     */
    public final void setDone(boolean done) {
        this.done = done;
    }

    /**
     * copy() carries this over, along with level and learned.
     */
    public final void setExample(String example) {
        this.example = example;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }

    public final void setGameName(String gameName) {
        this.gameName = gameName;
    }

    /**
     * copy() does not carry this, so a copy starts with hard false.
     */
    public final void setHard(boolean hard) {
        this.hard = hard;
    }

    public final void setHint(String hint) {
        this.hint = hint;
    }

    public final void setImageHint(String imageHint) {
        this.imageHint = imageHint;
    }

    /**
     * copy() carries this over.
     */
    public final void setLearned(boolean learned) {
        this.learned = learned;
    }

    public final void setLevel(String level) {
        this.level = level;
    }

    /**
     * No null check; after setting null, addWord with topic '-' throws while trimming the meaning,
     * catches the error and returns false.
     */
    public final void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    public final void setPhraseOne(String phraseOne) {
        this.phraseOne = phraseOne;
    }

    public final void setPhraseThree(String phraseThree) {
        this.phraseThree = phraseThree;
    }

    public final void setPhraseTwo(String phraseTwo) {
        this.phraseTwo = phraseTwo;
    }

    /**
     * copy() does not carry this, so a copy starts with reviewed false.
     */
    public final void setReviewed(boolean reviewed) {
        this.reviewed = reviewed;
    }

    public final void setRelatedTerm(String relatedTerm) {
        this.relatedTerm = relatedTerm;
    }

    public final void setRelatedTerm2(String relatedTerm2) {
        this.relatedTerm2 = relatedTerm2;
    }

    public final void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public final void setSentenceTranslation(String sentenceTranslation) {
        this.sentenceTranslation = sentenceTranslation;
    }

    public final void setSource(String source) {
        this.source = source;
    }

    public final void setSpelling(String spelling) {
        this.spelling = spelling;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final void setSubtitleTwo(String subtitleTwo) {
        this.subtitleTwo = subtitleTwo;
    }

    public final void setSynonym(String synonym) {
        this.synonym = synonym;
    }

    public final void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final void setTopicKey(String topicKey) {
        this.topicKey = topicKey;
    }

    public final void setTopicLabel(String topicLabel) {
        this.topicLabel = topicLabel;
    }

    public final void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public final void setTranslation(String translation) {
        this.translation = translation;
    }

    public final void setUsage(String usage) {
        this.usage = usage;
    }

    public final void setWordClass(String wordClass) {
        this.wordClass = wordClass;
    }

    /**
     * Builds a new entry from the four constructor values plus learned, example and level; every
     * other field returns to its default. Example: an entry with meaning 'fruit' and done true
     * copies to meaning "" and done false, so addWord on the copy with topic '-' would store an
     * empty topic.
     */
    public final WordEntry copy() {
        WordEntry wordEntry = new WordEntry(null, this.word, this.phonetic, this.imageName, this.audioName);
        wordEntry.learned = this.learned;
        wordEntry.example = this.example;
        wordEntry.level = this.level;
        return wordEntry;
    }

    /**
     * Returned as constructed; ProgressDatabase.addWord trims and lowercases it before storing, so
     * casing here does not change which row it matches.
     */
    public final String getWord() {
        return this.word;
    }
}
