package dev.lone.wraith.main;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import io.netty.buffer.ByteBuf;

/**
 * The teammates a player sees marked, each with its position values ("x", "y", "z"). Wire: count,
 * then per teammate its UUID, a count and the name/double pairs.
 */
public class TeammateMessage extends LunarMessage
{
    private Map<UUID, Map<String, Double>> teammates;

    TeammateMessage()
    {
        this(new LinkedHashMap<>());
    }

    public TeammateMessage(Map<UUID, Map<String, Double>> teammates)
    {
        // A copy, since LunarClientManager.sendMessage removes entries from it.
        this.teammates = new LinkedHashMap<>(teammates);
    }

    public Map<UUID, Map<String, Double>> getTeammates()
    {
        return teammates;
    }

    @Override
    protected void write(ByteBuf buf)
    {
        writeVarInt(buf, teammates.size());
        teammates.forEach((uuid, values) -> {
            writeUuid(buf, uuid);
            writeVarInt(buf, values.size());
            values.forEach((name, value) -> {
                writeString(buf, name);
                buf.writeDouble(value);
            });
        });
    }

    @Override
    protected void read(ByteBuf buf)
    {
        int size = readVarInt(buf);
        for (int i = 0; i < size; i++)
        {
            UUID uuid = readUuid(buf);
            Map<String, Double> values = new LinkedHashMap<>();
            int count = readVarInt(buf);
            for (int j = 0; j < count; j++)
            {
                values.put(readString(buf), buf.readDouble());
            }
            teammates.put(uuid, values);
        }
    }
}
