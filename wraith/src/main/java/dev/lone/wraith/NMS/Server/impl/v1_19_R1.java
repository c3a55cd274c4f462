/*
 * getTps returns element 0 of the running server's recentTps array; getMobEffect passes the Bukkit
 * type's numeric id to MobEffectList.a and returns that result as a plain Object.
 */
package dev.lone.wraith.NMS.Server.impl;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.effect.MobEffectList;

import org.bukkit.potion.PotionEffectType;

public class v1_19_R1 implements IServerImpl
{
    @Override
    public double getTps()
    {
        return MinecraftServer.getServer().recentTps[0];
    }

    @Override
    public Object getMobEffect(PotionEffectType type)
    {
        return MobEffectList.a(type.getId());
    }
}
