// Stand-in for the Bukkit API's org.bukkit.event.player.PlayerTeleportEvent: a player is teleported.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerTeleportEvent extends PlayerMoveEvent
{
    private static final HandlerList handlers = new HandlerList();
    private final TeleportCause cause;

    public PlayerTeleportEvent(Player player, Location from, Location to)
    {
        this(player, from, to, TeleportCause.UNKNOWN);
    }

    public PlayerTeleportEvent(Player player, Location from, Location to, TeleportCause cause)
    {
        super(player, from, to);
        this.cause = cause;
    }

    public TeleportCause getCause()
    {
        return cause;
    }

    /**
     * Only three causes here; Bukkit's enum has many more, such as ENDER_PEARL and NETHER_PORTAL.
     */
    public enum TeleportCause
    {
        COMMAND, PLUGIN, UNKNOWN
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
