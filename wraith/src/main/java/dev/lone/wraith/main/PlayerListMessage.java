package dev.lone.wraith.main;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import io.netty.buffer.ByteBuf;

/**
 * A player's list of players. A null list (an update) and an empty list (clearing) differ. Wire:
 * UUID, a boolean telling whether the list follows, then the count and the UUIDs.
 */
public class PlayerListMessage extends LunarMessage
{
    private UUID uuid;
    private List<UUID> players;

    PlayerListMessage()
    {
    }

    public PlayerListMessage(UUID uuid, List<UUID> players)
    {
        this.uuid = uuid;
        this.players = players;
    }

    public UUID getUuid()
    {
        return uuid;
    }

    public List<UUID> getPlayers()
    {
        return players;
    }

    @Override
    protected void write(ByteBuf buf)
    {
        writeUuid(buf, uuid);
        buf.writeBoolean(players != null);
        if (players != null)
        {
            writeVarInt(buf, players.size());
            players.forEach(player -> writeUuid(buf, player));
        }
    }

    @Override
    protected void read(ByteBuf buf)
    {
        uuid = readUuid(buf);
        if (buf.readBoolean())
        {
            int size = readVarInt(buf);
            players = new ArrayList<>(size);
            for (int i = 0; i < size; i++)
            {
                players.add(readUuid(buf));
            }
        }
    }
}
