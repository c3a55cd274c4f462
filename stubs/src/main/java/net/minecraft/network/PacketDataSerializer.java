// Stand-in for the server's net.minecraft.network.PacketDataSerializer (1.19 R1 names): packet data
// over a Netty buffer. a(NBTTagCompound) writes a compound (null as the end tag 0; a compound as
// type 10, an empty name and its end tag).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.NBTTagCompound;

public class PacketDataSerializer
{
    private final ByteBuf buf;

    public PacketDataSerializer(ByteBuf buf)
    {
        this.buf = buf;
    }

    public int readableBytes()
    {
        return buf.readableBytes();
    }

    public PacketDataSerializer readBytes(byte[] bytes)
    {
        buf.readBytes(bytes);
        return this;
    }

    public PacketDataSerializer a(NBTTagCompound compound)
    {
        if (compound == null)
            buf.writeByte(0);
        else
            buf.writeByte(10).writeShort(0).writeByte(0);
        return this;
    }
}
