/*
 * Registers a ProtocolLib listener for client abilities packets and starts a repeating
 * asynchronous Bukkit task as soon as it is constructed, and stop() undoes both. The listener is
 * an AbilitiesPacketAdapter that keeps a back-reference to this object, so it can read
 * packetListener. Build one per enable and call stop() before dropping it.
 */
package dev.lone.wraith;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketListener;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public class AbilitiesListener implements Listener {
    Plugin plugin;
    PacketListener packetListener;
    BukkitTask task;

    public AbilitiesListener(Plugin plugin)
    {
        this.plugin = plugin;
        // The adapter receives this before registration, so through owner it can reach the
        // packetListener field assigned on this same line.
        this.packetListener = new AbilitiesPacketAdapter(this, plugin, ListenerPriority.NORMAL, PacketType.Play.Client.ABILITIES);
        // Delay 0 and period 5 ticks, so the first run is immediate and later runs come about four
        // times a second at 20 TPS; the body runs off the main thread and creates one client
        // abilities packet per online player.
        task = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Client.ABILITIES);
            }
        }, 0L, 5L);
        registerPacketListener();
    }

    private void registerPacketListener() {
        ProtocolLibrary.getProtocolManager().addPacketListener(packetListener);
    }

    /**
     * Removes the listener before cancelling the timer; afterwards no abilities packets reach the
     * adapter and the task no longer fires.
     */
    public void stop() {
        ProtocolLibrary.getProtocolManager().removePacketListener(packetListener);
        task.cancel();
    }

}
