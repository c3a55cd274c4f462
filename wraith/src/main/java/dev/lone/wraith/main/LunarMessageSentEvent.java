/*
 * Player event that LunarClientManager.sendLunarMessage fires right after writing a message to a
 * confirmed player, including each queued message flushed by handshakeReceived; it carries the
 * message and a shared static HandlerList.
 */
package dev.lone.wraith.main;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public final class LunarMessageSentEvent extends PlayerEvent
{
    private static HandlerList handlers = new HandlerList();
    private final LunarMessage message;

    public LunarMessageSentEvent(Player player, LunarMessage message) {
        super(player);
        this.message = message;
    }

    public HandlerList getHandlers() {
        return LunarMessageSentEvent.handlers;
    }

    public static HandlerList getHandlerList() {
        return LunarMessageSentEvent.handlers;
    }

    public LunarMessage getMessage() {
        return this.message;
    }

}
