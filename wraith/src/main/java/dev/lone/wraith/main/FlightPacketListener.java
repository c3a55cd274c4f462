/*
 * Counts a flight violation when a client ABILITIES packet's first boolean reads false. This
 * applies only to players who are in neither creative nor spectator, lack the bypass permission,
 * are not allowed to fly, are not flying on the server side, and do not have high ping. Counts are
 * kept in the owning check's violationMap, with sourceCheck supplying the Violation settings.
 */
package dev.lone.wraith.main;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.GameMode;
import org.bukkit.plugin.Plugin;

class FlightPacketListener extends PacketAdapter
{
    final FlightCheck sourceCheck;
    final FlightCheck flightCheck;

    FlightPacketListener(FlightCheck flightCheck, Plugin plugin, ListenerPriority listenerPriority, PacketType[] packets, FlightCheck sourceCheck)
    {
        super(plugin, listenerPriority, packets);
        this.flightCheck = flightCheck;
        this.sourceCheck = sourceCheck;
    }

    @Override
    public void onPacketSending(PacketEvent event)
    {
    }

    @Override
    public void onPacketReceiving(PacketEvent event)
    {
        if(event.getPlayer().getGameMode() == GameMode.CREATIVE || event.getPlayer().getGameMode() == GameMode.SPECTATOR) return;

        // Every other exemption is checked only when this boolean is false, so packets with it
        // true are never counted.
        if(!event.getPacket().getBooleans().read(0)){

            if(event.getPlayer().hasPermission("w.hacks.bypass." + flightCheck.checkName)) return;
            // Players the server lets fly, or already shows as flying, are never counted.
            if(event.getPlayer().getAllowFlight()) return;
            if(event.getPlayer().isFlying()) return;

            if(PingReader.getInstance().hasHighPing(event.getPlayer())) return;

            if(!flightCheck.violationMap.containsKey(event.getPlayer().getName())) flightCheck.violationMap.put(event.getPlayer().getName(), new Violation(event.getPlayer().getName(), sourceCheck));
            flightCheck.violationMap.get(event.getPlayer().getName()).incrementAndCheck();
        }
    }
}
