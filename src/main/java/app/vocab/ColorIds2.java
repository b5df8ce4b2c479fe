/*
 * Holds one int color identifier, assigned once when the class initializes.
 */
package app.vocab;

public abstract class ColorIds2 {
    public static int color_7f0f0052;

    static {
        color_7f0f0052 = 2131689554;
    }
}
