/*
 * Carries one UUID, written and read through the base class's UUID helpers. The no-argument
 * constructor leaves it null until read sets it.
 */
package dev.lone.wraith.main;

import java.util.UUID;

import io.netty.buffer.ByteBuf;

/**
 * A single UUID. Wire: UUID.
 */
public class UuidMessage extends LunarMessage
{
    private UUID uuid;

    UuidMessage()
    {
    }

    public UuidMessage(UUID uuid)
    {
        this.uuid = uuid;
    }

    public UUID getUuid()
    {
        return uuid;
    }

    @Override
    protected void write(ByteBuf buf)
    {
        writeUuid(buf, uuid);
    }

    @Override
    protected void read(ByteBuf buf)
    {
        uuid = readUuid(buf);
    }
}
