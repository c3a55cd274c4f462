/*
 * Pairs a player with a fall height in whole int units; both are set only by the constructor,
 * since there are no setters.
 */
package dev.lone.wraith.events;

import org.bukkit.entity.Player;

public class HitGroundData
{
    private Player player;
    private final int fallHeight;

    public HitGroundData(Player player, int fallHeight)
    {
        this.player = player;
        this.fallHeight = fallHeight;
    }

    public Player getPlayer()
    {
        return player;
    }

    public int getFallHeight()
    {
        return fallHeight;
    }
}
