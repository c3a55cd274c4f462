/*
 * Player event fired by LunarClientManager.setLunarEnabled only when a player is switched off; one
 * static HandlerList is shared by getHandlers and getHandlerList, as Bukkit's event system
 * expects.
 */
package dev.lone.wraith.main;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public final class LunarDisabledEvent extends PlayerEvent
{
    private static HandlerList handlers = new HandlerList();

    public LunarDisabledEvent(Player player) {
        super(player);
    }

    public HandlerList getHandlers() {
        return LunarDisabledEvent.handlers;
    }

    public static HandlerList getHandlerList() {
        return LunarDisabledEvent.handlers;
    }

}
