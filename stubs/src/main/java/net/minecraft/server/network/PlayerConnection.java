// Stand-in for the server's net.minecraft.server.network.PlayerConnection (1.19 R1 names): a
// player's connection; a(packet) sends a packet. A plugin message goes to the Bukkit player's
// client through sendPluginMessage (with no plugin, as the server itself sends it).
package net.minecraft.server.network;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutCustomPayload;

public class PlayerConnection
{
    private final org.bukkit.entity.Player player;

    public PlayerConnection(org.bukkit.entity.Player player)
    {
        this.player = player;
    }

    public void a(Packet<?> packet)
    {
        if (!(packet instanceof PacketPlayOutCustomPayload payload))
            throw new UnsupportedOperationException("The stand-in connection sends plugin messages only: " + packet);
        PacketDataSerializer data = payload.data();
        byte[] bytes = new byte[data.readableBytes()];
        data.readBytes(bytes);
        player.sendPluginMessage(null, payload.channel().toString(), bytes);
    }
}
