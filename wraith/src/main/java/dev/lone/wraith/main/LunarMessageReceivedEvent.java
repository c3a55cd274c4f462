/*
 * Player event that LunarClientManager fires for each decoded incoming channel message, before its
 * listener handles it. It carries that message, and one static HandlerList serves both handler
 * accessors, as Bukkit requires.
 */
package dev.lone.wraith.main;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public final class LunarMessageReceivedEvent extends PlayerEvent
{
    private static HandlerList handlers = new HandlerList();
    private final LunarMessage message;

    public LunarMessageReceivedEvent(Player player, LunarMessage message) {
        super(player);
        this.message = message;
    }

    public HandlerList getHandlers() {
        return LunarMessageReceivedEvent.handlers;
    }

    public static HandlerList getHandlerList() {
        return LunarMessageReceivedEvent.handlers;
    }

    public LunarMessage getMessage() {
        return this.message;
    }

}
