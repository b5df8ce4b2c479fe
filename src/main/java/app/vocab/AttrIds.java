/*
 * Exposes one public static int identifier that any code can read or reassign.
 */
package app.vocab;

public abstract class AttrIds {
  public static int styleAttr = 2130771993;
}
