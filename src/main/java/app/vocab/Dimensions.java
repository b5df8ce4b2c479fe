/*
 * Holds a width and height that are set at construction; no method changes them afterward.
 */
package app.vocab;

public final class Dimensions
{
    private int width;
    private int height;

    public Dimensions(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public final int getHeight()
    {
        return height;
    }

    public final int getWidth()
    {
        return width;
    }
}
