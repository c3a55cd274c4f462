/*
 * Imports MinecraftServer from the unversioned net.minecraft.server package, not a version-named
 * one; getTps returns element 0 of the running server's recentTps array.
 */
package dev.lone.wraith.NMS.Server.impl;

import net.minecraft.server.MinecraftServer;

import org.bukkit.potion.PotionEffectType;

public class v1_17_R1 implements IServerImpl
{
    @Override
    public double getTps()
    {
        return MinecraftServer.getServer().recentTps[0];
    }

    @Override
    public Object getMobEffect(PotionEffectType type)
    {
        throw new RuntimeException("Not implemented");
    }
}
