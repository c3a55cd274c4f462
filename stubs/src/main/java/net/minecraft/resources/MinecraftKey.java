// Stand-in for the server's net.minecraft.resources.MinecraftKey: a "namespace:path" key (namespace
// "minecraft" when none is given).
package net.minecraft.resources;

public class MinecraftKey
{
    private final String namespace;
    private final String path;

    public MinecraftKey(String key)
    {
        int colon = key.indexOf(':');
        this.namespace = colon < 0 ? "minecraft" : key.substring(0, colon);
        this.path = key.substring(colon + 1);
    }

    @Override
    public String toString()
    {
        return namespace + ":" + path;
    }
}
