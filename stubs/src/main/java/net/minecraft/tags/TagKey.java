// Stand-in for the server's net.minecraft.tags.TagKey: a named tag over values of type T (here
// fluid types, matched by name).
package net.minecraft.tags;

public class TagKey<T>
{
    private final String name;

    public TagKey(String name)
    {
        this.name = name;
    }

    /** The tag's name, e.g. "water". */
    public String name()
    {
        return name;
    }
}
