/*
 * Hooks the client ABILITIES packet through ProtocolLib so that FlightPacketListener can inspect
 * it. The listener is created and registered only when the check is enabled, and stop() removes
 * that same instance.
 */
package dev.lone.wraith.main;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketListener;

import dev.lone.wraith.Main;

import org.bukkit.ChatColor;

public class FlightCheck extends HackCheck
{
    private PacketListener packetListener;
    public FlightCheck()
    {
        super("anti-flight");

        if(!enabled) return;
    
        alertMessage = Main.prefix + ChatColor.RED + actionName + " " + ChatColor.WHITE + "{player} " + ChatColor.GRAY + "probably used " + ChatColor.RED + "fly hack";
        packetListener = new FlightPacketListener(this, Main.instance, ListenerPriority.NORMAL, new PacketType[]{PacketType.Play.Client.ABILITIES}, this);
        registerListener();

    }
    private void registerListener()
    {
        ProtocolLibrary.getProtocolManager().addPacketListener(packetListener);
    }

    public void stop()
    {
        ProtocolLibrary.getProtocolManager().removePacketListener(packetListener);
    }
    
}
