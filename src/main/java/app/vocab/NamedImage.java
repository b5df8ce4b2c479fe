/*
 * Pairs a name with an image name, both final fields set only in the constructor and read back
 * through getters.
 */
package app.vocab;

public final class NamedImage
{
    public final String getImageName()
    {
        return imageName;
    }

    public final String getName()
    {
        return name;
    }

    public NamedImage(String name, String imageName)
    {
        this.name      = name;
        this.imageName = imageName;
    }

    private final String name;
    private final String imageName;
}
