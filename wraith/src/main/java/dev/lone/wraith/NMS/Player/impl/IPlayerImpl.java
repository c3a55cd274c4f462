/*
 * Lists the per-version player checks that PlayerNMS delegates to; each server version supplies
 * its own implementation.
 */
package dev.lone.wraith.NMS.Player.impl;

import org.bukkit.entity.Player;

public interface IPlayerImpl
{
    boolean isNearBoat(org.bukkit.entity.Player player);
    
    boolean isSwimming(org.bukkit.entity.Player player);
    
    boolean isInWater(org.bukkit.entity.Player player);

    boolean isOnGround(Player player);

    boolean isOnWater(Player player);
}
