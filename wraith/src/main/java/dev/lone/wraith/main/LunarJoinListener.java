package dev.lone.wraith.main;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRegisterChannelEvent;

/**
 * A client that registers lunarclient:pm completes the handshake: the session starts, queued
 * messages are sent and LunarSessionEvent fires.
 */
public class LunarJoinListener implements Listener
{
    private final LunarClientManager manager;

    public LunarJoinListener(LunarClientManager manager)
    {
        this.manager = manager;
    }

    @EventHandler
    public void onRegisterChannel(PlayerRegisterChannelEvent event)
    {
        if (!event.getChannel().equals(LunarClientManager.CHANNEL))
        {
            return;
        }
        manager.handshakeReceived(event.getPlayer());
        Bukkit.getPluginManager().callEvent(new LunarSessionEvent(event.getPlayer()));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event)
    {
        // Forgets the player: blocking drops the queue, enabling lifts the block and ends the session.
        manager.blockPlayer(event.getPlayer());
        manager.setLunarEnabled(event.getPlayer(), true);
    }
}
