/*
 * Hooks client movement packets through ProtocolLib so that BadPacketsPacketListener can flag
 * teleport-sized position jumps. On 1.17 and later only POSITION packets are listened to; earlier
 * versions also listen to FLYING. The listener is created and registered only when the check is
 * enabled, and stop() removes that same instance.
 */
package dev.lone.wraith.main;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketListener;

import dev.lone.LoneLibs.nbt.nbtapi.utils.MinecraftVersion;
import dev.lone.wraith.Main;

import org.bukkit.ChatColor;

public class BadPacketsFlightCheck extends HackCheck
{
    private PacketListener packetListener;
    public BadPacketsFlightCheck()
    {
        super("anti-flight-bad-packets");

        if(!enabled) return;

        alertMessage = Main.prefix + ChatColor.RED + actionName + " " + ChatColor.WHITE + "{player} " + ChatColor.GRAY + "probably used " + ChatColor.RED + "fly (B)";
    
        PacketType[] packets = {PacketType.Play.Client.FLYING, PacketType.Play.Client.POSITION};
        // On 1.17 and later, the packet array is replaced with one that holds only POSITION.
        if(MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_17_R1))
            packets = new PacketType[]{PacketType.Play.Client.POSITION};
        packetListener = new BadPacketsPacketListener(this, Main.instance, ListenerPriority.NORMAL, packets, this);
        registerListener();
        EventRegistrar.register(this, Main.instance);

    }
    private void registerListener()
    {
        ProtocolLibrary.getProtocolManager().addPacketListener(packetListener);
    }

    /**
     * This removes the listener that registerListener added, using the instance stored in
     * packetListener.
     */
    public void stop()
    {
        ProtocolLibrary.getProtocolManager().removePacketListener(packetListener);
    }
    
}
