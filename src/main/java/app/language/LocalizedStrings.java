/*
 * Mutable holder that gives each language a paired getter and setter over one private text field:
 * getEnglish and setEnglish use text01, and so on through getChinese and setChinese with text29.
 * Every stored value is non-null, because Intrinsics.checkNotNullParameter throws on null before
 * any assignment runs. A rejected call therefore leaves the previous text in place.
 */
package app.language;

import kotlin.jvm.internal.Intrinsics;

/**
 * Twenty-nine independent text slots, one per language (text01 English to text29 Chinese, in the
 * order of the speaking files). Each one starts empty and its setter rejects null, so no
 * getter ever returns null.
 */
public final class LocalizedStrings {
    /**
     * This default is where the non-null rule starts, since a slot that no setter ever writes
     * still has to read as a string.
     */
    private String text01 = "";
    private String text02 = "";
    private String text03 = "";
    private String text04 = "";
    private String text05 = "";
    private String text06 = "";
    private String text07 = "";
    private String text08 = "";
    private String text09 = "";
    private String text10 = "";
    private String text11 = "";
    private String text12 = "";
    private String text13 = "";
    private String text14 = "";
    private String text15 = "";
    private String text16 = "";
    private String text17 = "";
    private String text18 = "";
    private String text19 = "";
    private String text20 = "";
    private String text21 = "";
    private String text22 = "";
    private String text23 = "";
    private String text24 = "";
    private String text25 = "";
    private String text26 = "";
    private String text27 = "";
    private String text28 = "";
    private String text29 = "";

    /**
     * Each getter returns its slot's current string with no fallback, so an unset language gives
     * empty text, not another language's text.
     */
    public final String getEnglish() {
        return this.text01;
    }

    public final String getSpanish() {
        return this.text02;
    }

    public final String getFrench() {
        return this.text03;
    }

    public final String getPortuguese() {
        return this.text04;
    }

    public final String getGerman() {
        return this.text05;
    }

    public final String getArabic() {
        return this.text06;
    }

    public final String getTurkish() {
        return this.text07;
    }

    public final String getVietnamese() {
        return this.text08;
    }

    public final String getHindi() {
        return this.text09;
    }

    public final String getItalian() {
        return this.text10;
    }

    public final String getDutch() {
        return this.text11;
    }

    public final String getIndonesian() {
        return this.text12;
    }

    public final String getJapanese() {
        return this.text13;
    }

    public final String getRussian() {
        return this.text14;
    }

    public final String getKorean() {
        return this.text15;
    }

    public final String getSwedish() {
        return this.text16;
    }

    public final String getFinnish() {
        return this.text17;
    }

    public final String getRomanian() {
        return this.text18;
    }

    public final String getThai() {
        return this.text19;
    }

    public final String getBengali() {
        return this.text20;
    }

    public final String getMalay() {
        return this.text21;
    }

    public final String getNorwegian() {
        return this.text22;
    }

    public final String getCzech() {
        return this.text23;
    }

    public final String getGreek() {
        return this.text24;
    }

    public final String getDanish() {
        return this.text25;
    }

    public final String getUkrainian() {
        return this.text26;
    }

    public final String getHungarian() {
        return this.text27;
    }

    public final String getPolish() {
        return this.text28;
    }

    /**
     * getChinese reads the last slot, text29. No method here takes a language id, so callers pick
     * the getter by name.
     */
    public final String getChinese() {
        return this.text29;
    }

    /**
     * The null check runs first and throws, so the field is written only with a non-null value;
     * "<set-?>" is just the parameter label used in that exception's message.
     */
    public final void setEnglish(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        // The argument is stored as given, with no trimming or checks beyond the null test.
        this.text01 = str;
    }

    /**
     * Spanish and every later setter repeat the English pattern against their own slot, so any
     * change to null handling has to be made in all 29 setters.
     */
    public final void setSpanish(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text02 = str;
    }

    public final void setFrench(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text03 = str;
    }

    public final void setPortuguese(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text04 = str;
    }

    public final void setGerman(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text05 = str;
    }

    public final void setArabic(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text06 = str;
    }

    public final void setTurkish(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text07 = str;
    }

    public final void setVietnamese(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text08 = str;
    }

    public final void setHindi(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text09 = str;
    }

    public final void setItalian(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text10 = str;
    }

    public final void setDutch(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text11 = str;
    }

    public final void setIndonesian(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text12 = str;
    }

    public final void setJapanese(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text13 = str;
    }

    public final void setRussian(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text14 = str;
    }

    public final void setKorean(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text15 = str;
    }

    public final void setSwedish(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text16 = str;
    }

    public final void setFinnish(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text17 = str;
    }

    public final void setRomanian(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text18 = str;
    }

    public final void setThai(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text19 = str;
    }

    public final void setBengali(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text20 = str;
    }

    public final void setMalay(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text21 = str;
    }

    public final void setNorwegian(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text22 = str;
    }

    public final void setCzech(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text23 = str;
    }

    public final void setGreek(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text24 = str;
    }

    public final void setDanish(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text25 = str;
    }

    public final void setUkrainian(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text26 = str;
    }

    public final void setHungarian(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text27 = str;
    }

    public final void setPolish(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text28 = str;
    }

    public final void setChinese(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text29 = str;
    }
}
