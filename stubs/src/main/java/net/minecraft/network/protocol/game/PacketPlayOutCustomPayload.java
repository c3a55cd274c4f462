// Stand-in for the server's net.minecraft.network.protocol.game.PacketPlayOutCustomPayload: a plugin
// message to a client, a channel key and its data.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.MinecraftKey;

public class PacketPlayOutCustomPayload implements Packet<Object>
{
    private final MinecraftKey channel;
    private final PacketDataSerializer data;

    public PacketPlayOutCustomPayload(MinecraftKey channel, PacketDataSerializer data)
    {
        this.channel = channel;
        this.data = data;
    }

    public MinecraftKey channel()
    {
        return channel;
    }

    public PacketDataSerializer data()
    {
        return data;
    }
}
