// Stand-in for ProtocolLib's packet filter manager (the ProtocolManager the library hands out): keeps the
// registered listeners and runs them, in ListenerPriority order, for every packet of a type they listen to.
// Delivering a server packet means printing "[packet to <name>] <TYPE> <values>" on standard output.
package com.comphenix.protocol;

import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.ListeningWhitelist;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.events.PacketListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

class PacketFilterManager implements ProtocolManager
{
    private final List<PacketListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void addPacketListener(PacketListener listener)
    {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    @Override
    public void removePacketListener(PacketListener listener)
    {
        listeners.remove(listener);
    }

    @Override
    public void removePacketListeners(Plugin plugin)
    {
        listeners.removeIf(listener -> listener.getPlugin() == plugin);
    }

    @Override
    public PacketContainer createPacket(PacketType type)
    {
        return new PacketContainer(type);
    }

    @Override
    public void sendServerPacket(Player receiver, PacketContainer packet)
    {
        sendServerPacket(receiver, packet, true);
    }

    @Override
    public void sendServerPacket(Player receiver, PacketContainer packet, boolean filters)
    {
        if (filters)
        {
            PacketEvent event = PacketEvent.fromServer(this, packet, receiver);
            dispatch(event, true);
            if (event.isCancelled())
                return;
            packet = event.getPacket();
        }
        System.out.println("[packet to " + receiver.getName() + "] " + packet.getType().name() + packet.describeValues());
        // The stand-in client answers what it receives (e.g. transactions).
        if (receiver instanceof org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer)
            ((org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer) receiver).receivePacket(packet);
    }

    @Override
    public boolean receiveClientPacket(Player sender, PacketContainer packet)
    {
        PacketEvent event = PacketEvent.fromClient(this, packet, sender);
        dispatch(event, false);
        return !event.isCancelled();
    }

    /**
     * Runs every listener of the packet's type from LOWEST to MONITOR, async ones too, on the calling thread.
     * As in the library, a cancel does not skip the later listeners (they can see isCancelled() and may
     * even undo it); only the final state decides whether the packet is dropped.
     */
    private void dispatch(PacketEvent event, boolean sending)
    {
        List<PacketListener> chosen = new ArrayList<>();
        for (PacketListener listener : listeners)
        {
            ListeningWhitelist whitelist = sending ? listener.getSendingWhitelist() : listener.getReceivingWhitelist();
            if (whitelist != null && whitelist.getTypes().contains(event.getPacketType()))
                chosen.add(listener);
        }
        // The sort is stable, so listeners of one priority run in the order they were added.
        chosen.sort(Comparator.comparing((PacketListener listener) -> priorityOf(listener, sending)));
        for (PacketListener listener : chosen)
        {
            try
            {
                if (sending)
                    listener.onPacketSending(event);
                else
                    listener.onPacketReceiving(event);
            }
            catch (Throwable t)
            {
                Plugin plugin = listener.getPlugin();
                System.err.println("[ProtocolLib] Unhandled exception occurred in " + (sending ? "onPacketSending" : "onPacketReceiving")
                        + "(PacketEvent) for " + (plugin == null ? "an unknown plugin" : plugin.getName())
                        + " on " + event.getPacketType().name() + ": " + t);
                t.printStackTrace();
            }
        }
    }

    private static ListenerPriority priorityOf(PacketListener listener, boolean sending)
    {
        ListeningWhitelist whitelist = sending ? listener.getSendingWhitelist() : listener.getReceivingWhitelist();
        return whitelist.getPriority() == null ? ListenerPriority.NORMAL : whitelist.getPriority();
    }
}
