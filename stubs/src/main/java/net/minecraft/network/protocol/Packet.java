// Stand-in for the server's net.minecraft.network.protocol.Packet: a packet the server sends.
package net.minecraft.network.protocol;

public interface Packet<T>
{
}
