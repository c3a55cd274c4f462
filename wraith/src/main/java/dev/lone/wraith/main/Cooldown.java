package dev.lone.wraith.main;

import org.bukkit.entity.Player;

import io.netty.buffer.ByteBuf;

/**
 * A named cooldown shown by the client for the given time (see CooldownRegistry). Clearing sends
 * it with no time left. Wire: name, duration (long, milliseconds).
 */
public class Cooldown extends LunarMessage implements LunarMessageSource
{
    private String name;
    private long duration;

    Cooldown()
    {
    }

    public Cooldown(String name, long duration)
    {
        this.name = name;
        this.duration = duration;
    }

    public String getName()
    {
        return name;
    }

    public long getDuration()
    {
        return duration;
    }

    @Override
    public LunarMessage getLunarMessage()
    {
        return this;
    }

    public void send(Player player)
    {
        sendDefault(player);
    }

    public void clear(Player player)
    {
        send(player, new Cooldown(name, 0));
    }

    @Override
    protected void write(ByteBuf buf)
    {
        writeString(buf, name);
        buf.writeLong(duration);
    }

    @Override
    protected void read(ByteBuf buf)
    {
        name = readString(buf);
        duration = buf.readLong();
    }
}
