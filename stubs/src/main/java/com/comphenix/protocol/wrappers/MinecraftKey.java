// Stand-in for ProtocolLib's com.comphenix.protocol.wrappers.MinecraftKey: a namespaced key "prefix:key", as
// used for plugin channel names from 1.13 on.
package com.comphenix.protocol.wrappers;

public class MinecraftKey
{
    private final String prefix;
    private final String key;

    public MinecraftKey(String prefix, String key)
    {
        this.prefix = prefix;
        this.key = key;
    }

    /** A key in the "minecraft" namespace. */
    public MinecraftKey(String key)
    {
        this("minecraft", key);
    }

    /** "a:b" gives prefix a and key b; a string without exactly one ':' is a key in the "minecraft" namespace. */
    public static MinecraftKey fromString(String string)
    {
        String[] parts = string.split(":");
        return parts.length == 2 ? new MinecraftKey(parts[0], parts[1]) : new MinecraftKey(string);
    }

    public String getPrefix()
    {
        return prefix;
    }

    public String getKey()
    {
        return key;
    }

    public String getFullKey()
    {
        return prefix + ":" + key;
    }

    @Override
    public String toString()
    {
        return getFullKey();
    }
}
