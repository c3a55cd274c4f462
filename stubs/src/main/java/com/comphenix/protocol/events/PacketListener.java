// Stand-in for ProtocolLib's com.comphenix.protocol.events.PacketListener: receives the packets of the types in
// its whitelists, client packets in onPacketReceiving and server packets in onPacketSending.
package com.comphenix.protocol.events;

import org.bukkit.plugin.Plugin;

public interface PacketListener
{
    void onPacketSending(PacketEvent event);

    void onPacketReceiving(PacketEvent event);

    ListeningWhitelist getSendingWhitelist();

    ListeningWhitelist getReceivingWhitelist();

    Plugin getPlugin();
}
