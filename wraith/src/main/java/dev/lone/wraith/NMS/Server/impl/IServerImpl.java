/*
 * Contract for per-version server access: reading the server's TPS and turning a Bukkit potion
 * type into an internal server object.
 */
package dev.lone.wraith.NMS.Server.impl;

import org.bukkit.potion.PotionEffectType;

public interface IServerImpl
{
    double getTps();

    Object getMobEffect(PotionEffectType potionEffectType);
}
