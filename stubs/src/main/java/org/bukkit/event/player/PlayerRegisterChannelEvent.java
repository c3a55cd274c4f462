// Stand-in for the Bukkit API's org.bukkit.event.player.PlayerRegisterChannelEvent: a client registered a plugin channel.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerRegisterChannelEvent extends PlayerChannelEvent
{
    private static final HandlerList handlers = new HandlerList();

    public PlayerRegisterChannelEvent(Player player, String channel)
    {
        super(player, channel);
    }

    @Override
    public HandlerList getHandlers()
    {
        return handlers;
    }

    public static HandlerList getHandlerList()
    {
        return handlers;
    }
}
