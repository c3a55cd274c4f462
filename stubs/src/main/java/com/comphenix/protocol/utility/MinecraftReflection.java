// Stand-in for ProtocolLib's com.comphenix.protocol.utility.MinecraftReflection: finds the server's CraftBukkit
// and Minecraft classes by name. Like the library, it throws when a class is not there.
package com.comphenix.protocol.utility;

import org.bukkit.Bukkit;

public class MinecraftReflection
{
    /** The server's CraftPlayer class, in the CraftBukkit package the running server lives in. */
    public static Class<?> getCraftPlayerClass()
    {
        return getClass(Bukkit.getServer().getClass().getPackage().getName() + ".entity.CraftPlayer");
    }

    /** The game's ProfilePublicKey class (from 1.19 on). */
    public static Class<?> getProfilePublicKeyClass()
    {
        return getClass("net.minecraft.world.entity.player.ProfilePublicKey");
    }

    private static Class<?> getClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            throw new RuntimeException("Cannot find class " + name, e);
        }
    }
}
