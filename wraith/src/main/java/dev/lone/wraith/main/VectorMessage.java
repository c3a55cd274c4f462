/*
 * Carries an entity UUID, three double components and a list of string ids. write and read keep
 * the order UUID, x, y, z, ids, so both methods must change together.
 */
package dev.lone.wraith.main;

import java.util.List;
import java.util.UUID;

import io.netty.buffer.ByteBuf;

/**
 * A vector for an entity, with the ids it applies to. Wire: UUID, x, y, z (doubles), ids.
 */
public class VectorMessage extends LunarMessage
{
    private UUID uuid;
    private double x, y, z;
    private List<String> ids;

    /**
     * Used for decoding; the fields stay null or zero until read.
     */
    VectorMessage()
    {
    }

    public VectorMessage(UUID uuid, double x, double y, double z, List<String> ids)
    {
        this.uuid = uuid;
        this.x = x;
        this.y = y;
        this.z = z;
        this.ids = ids;
    }

    public UUID getUuid()
    {
        return uuid;
    }

    public double getX()
    {
        return x;
    }

    public double getY()
    {
        return y;
    }

    public double getZ()
    {
        return z;
    }

    public List<String> getIds()
    {
        return ids;
    }

    @Override
    protected void write(ByteBuf buf)
    {
        writeUuid(buf, uuid);
        // Each double takes 8 bytes, so the three components fill 24 bytes between the UUID and
        // the ids.
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        writeStrings(buf, ids);
    }

    @Override
    protected void read(ByteBuf buf)
    {
        uuid = readUuid(buf);
        x = buf.readDouble();
        y = buf.readDouble();
        z = buf.readDouble();
        ids = readStrings(buf);
    }
}
