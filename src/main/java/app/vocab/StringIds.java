/*
 * Holds seventeen int identifiers, assigned when the class first initializes; the fields are not
 * final, so other code can reassign them later.
 */
package app.vocab;

public abstract class StringIds {
    public static int string_7f0e0000;
    public static int string_7f0e0001;
    public static int string_7f0e0002;
    public static int string_7f0e0006;
    public static int string_7f0e0007;
    public static int string_7f0e0008;
    public static int string_7f0e0009;
    public static int string_7f0e000a;
    public static int string_7f0e000b;
    public static int string_7f0e000c;
    public static int string_7f0e000d;
    public static int string_7f0e000e;
    public static int string_7f0e0016;
    public static int string_7f0e0017;
    public static int string_7f0e0018;
    public static int string_7f0e0019;
    public static int string_7f0e001a;

    static {
        // Each value is its field name's hexadecimal suffix written in decimal, so 0x7f0e0000
        // gives 2131623936, and values rise by one as suffixes do.
        string_7f0e0000 = 2131623936;
        string_7f0e0001 = 2131623937;
        string_7f0e0002 = 2131623938;
        string_7f0e0006 = 2131623942;
        string_7f0e0007 = 2131623943;
        string_7f0e0008 = 2131623944;
        string_7f0e0009 = 2131623945;
        string_7f0e000a = 2131623946;
        string_7f0e000b = 2131623947;
        string_7f0e000c = 2131623948;
        string_7f0e000d = 2131623949;
        string_7f0e000e = 2131623950;
        // Suffixes jump from 0e to 16 here, so values skip eight, from 2131623950 to 2131623958.
        string_7f0e0016 = 2131623958;
        string_7f0e0017 = 2131623959;
        string_7f0e0018 = 2131623960;
        string_7f0e0019 = 2131623961;
        string_7f0e001a = 2131623962;
    }
}
