/*
 * getTps reads element 0 of the recentTps array on the running MinecraftServer singleton, imported
 * from the version-named v1_8_R3 package, and returns it unchanged.
 */
package dev.lone.wraith.NMS.Server.impl;

import net.minecraft.server.v1_8_R3.MinecraftServer;

import org.bukkit.potion.PotionEffectType;

public class v1_8_R3 implements IServerImpl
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
