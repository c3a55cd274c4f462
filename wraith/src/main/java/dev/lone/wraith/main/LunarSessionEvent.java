/*
 * Player event carrying only the player, with one static HandlerList returned by both handler
 * accessors as Bukkit requires.
 */
package dev.lone.wraith.main;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public final class LunarSessionEvent extends PlayerEvent
{
    private static HandlerList handlers = new HandlerList();

    public LunarSessionEvent(Player player) {
        super(player);
    }

    public HandlerList getHandlers() {
        return LunarSessionEvent.handlers;
    }

    public static HandlerList getHandlerList() {
        return LunarSessionEvent.handlers;
    }

}
