/*
 * ProtocolLib adapter that prints packet details to standard output. For received packets it
 * prints the packet's first boolean field, and for sent packets it prints the owner's listener
 * reference. ProtocolLib passes it only the packet types given to its constructor.
 */
package dev.lone.wraith;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.plugin.Plugin;

class AbilitiesPacketAdapter extends PacketAdapter {
    final AbilitiesListener owner;

    AbilitiesPacketAdapter(
            AbilitiesListener owner,
            Plugin plugin, ListenerPriority listenerPriority,
            PacketType... packets) {
        super(plugin, listenerPriority, packets);
        this.owner = owner;
    }

    @Override
    public void onPacketReceiving(PacketEvent event) {
        PacketContainer packet = event.getPacket();
        // Index 0 is the first boolean in the packet's field structure, read straight from the raw
        // container each time a matching packet arrives.
        System.out.println("onPacketReceiving: " + packet.getBooleans().read(0));
    }

    @Override
    public void onPacketSending(PacketEvent event) {
        // Reads owner.packetListener, which AbilitiesListener sets to this same adapter.
        System.out.println("onPacketSending: " + owner.packetListener);
    }
}
