/*
 * Records the channel of each play-phase custom payload a client sends as a channel of that
 * player's check. On 1.13 and later the channel comes from the packet's namespaced key; earlier it
 * comes from the packet's first string field.
 */
package dev.lone.wraith.main;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import dev.lone.wraith.Main;

import org.bukkit.Bukkit;

class CustomPayloadListener extends PacketAdapter
{
    final ClientBlocker owner;

    CustomPayloadListener(ClientBlocker clientBlocker, AdapterParameteters params)
    {
        super(params);
        this.owner = clientBlocker;
    }

    @Override
    public void onPacketReceiving(PacketEvent event)
    {
        String channel;
        if (Main.isAtLeast113)
            channel = event.getPacket().getMinecraftKeys().read(0).getFullKey();
        else
            channel = event.getPacket().getStrings().read(0);

        if (owner.debugLog)
            Bukkit.getConsoleSender().sendMessage(CommonUtils.colorize("&b" + event.getPlayer().getName() + " &7-> &aPayload: &7" + channel));

        // Only the channel name is recorded; the payload bytes are not read here.
        PlayerClientCheck.getOrCreate(event.getPlayer()).addChannel(channel);
    }
}
