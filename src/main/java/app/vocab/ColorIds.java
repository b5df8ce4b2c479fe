/*
 * Exposes three public static int color identifiers, none final, so any code can reassign them.
 */
package app.vocab;

public abstract class ColorIds {
  public static int colorPrimary = 2131034190;
  public static int colorAccent = 2131034191;
  public static int colorSurface = 2131034192;
}
