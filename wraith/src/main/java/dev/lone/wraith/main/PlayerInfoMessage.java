/*
 * Carries two strings, name and world. write puts them on the buffer in that order and read takes
 * them back in the same order, so the two methods must change together. handle passes the decoded
 * message to the listener's onPlayerInfoMessage.
 */
package dev.lone.wraith.main;

import io.netty.buffer.ByteBuf;

/**
 * Names a waypoint by its name and world id. Wire: name, world.
 */
public class PlayerInfoMessage extends LunarMessage
{
    private String name;
    private String world;

    /**
     * Used for decoding: both fields stay null until read fills them.
     */
    PlayerInfoMessage()
    {
    }

    public PlayerInfoMessage(String name, String world)
    {
        this.name = name;
        this.world = world;
    }

    public String getName()
    {
        return name;
    }

    public String getWorld()
    {
        return world;
    }

    @Override
    protected void write(ByteBuf buf)
    {
        writeString(buf, name);
        writeString(buf, world);
    }

    @Override
    protected void read(ByteBuf buf)
    {
        name = readString(buf);
        world = readString(buf);
    }

    @Override
    public void handle(LunarListener listener)
    {
        listener.onPlayerInfoMessage(this);
    }
}
