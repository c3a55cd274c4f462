/*
 * Encodes and decodes one waypoint. write and read walk the same fixed field order: two strings,
 * then four ints, then two booleans. A field added to one method must go to the same place in the
 * other. getSettings copies the decoded fields into an immutable PlayerSettings, and handle passes
 * the message to the listener's onPlayerSettingsMessage.
 */
package dev.lone.wraith.main;

import io.netty.buffer.ByteBuf;

/**
 * Adds a waypoint (see PlayerSettings). Wire: name, world, colour (int), x, y, z (ints), forced,
 * visible.
 */
public class PlayerSettingsMessage extends LunarMessage
{
    private String name;
    private String world;
    private int color;
    private int x, y, z;
    private boolean forced;
    private boolean visible;

    /**
     * Used for decoding; read sets every field.
     */
    PlayerSettingsMessage()
    {
    }

    public PlayerSettingsMessage(String name, String world, int color, int x, int y, int z, boolean forced, boolean visible)
    {
        this.name = name;
        this.world = world;
        this.color = color;
        this.x = x;
        this.y = y;
        this.z = z;
        this.forced = forced;
        this.visible = visible;
    }

    /**
     * Builds a new PlayerSettings on each call, so two calls give two equal but distinct objects.
     */
    public PlayerSettings getSettings()
    {
        return new PlayerSettings(name, world, color, x, y, z, forced, visible);
    }

    @Override
    protected void write(ByteBuf buf)
    {
        writeString(buf, name);
        writeString(buf, world);
        // After the two strings the body has a fixed size: four ints at 4 bytes each and two
        // booleans at 1 byte each, 16 + 2 = 18 bytes.
        buf.writeInt(color);
        buf.writeInt(x);
        buf.writeInt(y);
        buf.writeInt(z);
        buf.writeBoolean(forced);
        buf.writeBoolean(visible);
    }

    @Override
    protected void read(ByteBuf buf)
    {
        name = readString(buf);
        world = readString(buf);
        color = buf.readInt();
        x = buf.readInt();
        y = buf.readInt();
        z = buf.readInt();
        forced = buf.readBoolean();
        visible = buf.readBoolean();
    }

    @Override
    public void handle(LunarListener listener)
    {
        listener.onPlayerSettingsMessage(this);
    }
}
