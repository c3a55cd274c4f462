// Stand-in for ProtocolLib's com.comphenix.protocol.ProtocolManager: registers packet listeners, creates
// packets and sends them to players. receiveClientPacket is how the stand-in server hands a client's packet
// to the listeners before acting on it.
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketListener;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public interface ProtocolManager
{
    void addPacketListener(PacketListener listener);

    void removePacketListener(PacketListener listener);

    void removePacketListeners(Plugin plugin);

    PacketContainer createPacket(PacketType type);

    /** Passes the packet through the sending listeners, then delivers it unless they cancelled it. */
    void sendServerPacket(Player receiver, PacketContainer packet);

    /** filters == false skips the listeners and delivers the packet as it is. */
    void sendServerPacket(Player receiver, PacketContainer packet, boolean filters);

    /** Passes a packet from the player's client through the receiving listeners; false if it ended cancelled. */
    boolean receiveClientPacket(Player sender, PacketContainer packet);
}
