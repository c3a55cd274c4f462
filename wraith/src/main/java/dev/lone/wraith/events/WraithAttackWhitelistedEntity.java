package dev.lone.wraith.events;

import dev.lone.wraith.main.PlayerData;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when a player's attack packet hits an entity of a type the killaura checks look at. It is
 * fired on the thread that received the packet, so it is asynchronous off the main thread.
 */
public class WraithAttackWhitelistedEntity extends Event implements Cancellable
{
    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private final PlayerData wPlayer;
    private boolean cancelled;

    public WraithAttackWhitelistedEntity(Player player, PlayerData wPlayer)
    {
        super(!Bukkit.isPrimaryThread());
        this.player = player;
        this.wPlayer = wPlayer;
    }

    public Player getPlayer()
    {
        return player;
    }

    public PlayerData getWPlayer()
    {
        return wPlayer;
    }

    @Override
    public boolean isCancelled()
    {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled)
    {
        this.cancelled = cancelled;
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
