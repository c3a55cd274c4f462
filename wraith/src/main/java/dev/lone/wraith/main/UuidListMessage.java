/*
 * Pairs a UUID with a list of string ids. write sends the UUID and then the list through
 * writeStrings, and read restores both in that order.
 */
package dev.lone.wraith.main;

import java.util.List;
import java.util.UUID;

import io.netty.buffer.ByteBuf;

/**
 * A UUID with a list of ids. Wire: UUID, ids.
 */
public class UuidListMessage extends LunarMessage
{
    private UUID uuid;
    private List<String> ids;

    /**
     * Used for decoding; uuid and ids stay null until read.
     */
    UuidListMessage()
    {
    }

    public UuidListMessage(UUID uuid, List<String> ids)
    {
        this.uuid = uuid;
        this.ids = ids;
    }

    public UUID getUuid()
    {
        return uuid;
    }

    public List<String> getIds()
    {
        return ids;
    }

    @Override
    protected void write(ByteBuf buf)
    {
        writeUuid(buf, uuid);
        writeStrings(buf, ids);
    }

    @Override
    protected void read(ByteBuf buf)
    {
        uuid = readUuid(buf);
        ids = readStrings(buf);
    }
}
