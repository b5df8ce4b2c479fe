/*
 * Holds two int identifiers, each assigned once in the static initializer.
 */
package app.vocab;

public abstract class IntegerIds {
    public static int integer_7f100006;
    public static int integer_7f1000a8;

    static {
        integer_7f100006 = 2131755014;
        integer_7f1000a8 = 2131755176;
    }
}
