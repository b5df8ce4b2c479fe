package app.language;

import kotlin.jvm.internal.Intrinsics;

/**
 * Twenty-nine independent text slots. Each one starts empty and its setter rejects null, so no
 * getter ever returns null.
 */
public final class LocalizedStrings {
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

    public final String getText01() {
        return this.text01;
    }

    public final String getText02() {
        return this.text02;
    }

    public final String getText03() {
        return this.text03;
    }

    public final String getText04() {
        return this.text04;
    }

    public final String getText05() {
        return this.text05;
    }

    public final String getText06() {
        return this.text06;
    }

    public final String getText07() {
        return this.text07;
    }

    public final String getText08() {
        return this.text08;
    }

    public final String getText09() {
        return this.text09;
    }

    public final String getText10() {
        return this.text10;
    }

    public final String getText11() {
        return this.text11;
    }

    public final String getText12() {
        return this.text12;
    }

    public final String getText13() {
        return this.text13;
    }

    public final String getText14() {
        return this.text14;
    }

    public final String getText15() {
        return this.text15;
    }

    public final String getText16() {
        return this.text16;
    }

    public final String getText17() {
        return this.text17;
    }

    public final String getText18() {
        return this.text18;
    }

    public final String getText19() {
        return this.text19;
    }

    public final String getText20() {
        return this.text20;
    }

    public final String getText21() {
        return this.text21;
    }

    public final String getText22() {
        return this.text22;
    }

    public final String getText23() {
        return this.text23;
    }

    public final String getText24() {
        return this.text24;
    }

    public final String getText25() {
        return this.text25;
    }

    public final String getText26() {
        return this.text26;
    }

    public final String getText27() {
        return this.text27;
    }

    public final String getText28() {
        return this.text28;
    }

    public final String getText29() {
        return this.text29;
    }

    public final void setText01(String str) {
        // Rejects null. The same rule holds for every setter below.
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text01 = str;
    }

    public final void setText02(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text02 = str;
    }

    public final void setText03(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text03 = str;
    }

    public final void setText04(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text04 = str;
    }

    public final void setText05(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text05 = str;
    }

    public final void setText06(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text06 = str;
    }

    public final void setText07(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text07 = str;
    }

    public final void setText08(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text08 = str;
    }

    public final void setText09(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text09 = str;
    }

    public final void setText10(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text10 = str;
    }

    public final void setText11(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text11 = str;
    }

    public final void setText12(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text12 = str;
    }

    public final void setText13(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text13 = str;
    }

    public final void setText14(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text14 = str;
    }

    public final void setText15(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text15 = str;
    }

    public final void setText16(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text16 = str;
    }

    public final void setText17(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text17 = str;
    }

    public final void setText18(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text18 = str;
    }

    public final void setText19(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text19 = str;
    }

    public final void setText20(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text20 = str;
    }

    public final void setText21(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text21 = str;
    }

    public final void setText22(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text22 = str;
    }

    public final void setText23(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text23 = str;
    }

    public final void setText24(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text24 = str;
    }

    public final void setText25(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text25 = str;
    }

    public final void setText26(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text26 = str;
    }

    public final void setText27(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text27 = str;
    }

    public final void setText28(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text28 = str;
    }

    public final void setText29(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.text29 = str;
    }
}
