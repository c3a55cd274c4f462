package dev.lone.wraith.main;

import io.netty.buffer.ByteBuf;

/**
 * Turns one Lunar option (a staff module, see LunarOption) on or off. Wire: name, enabled.
 */
public class OptionState extends LunarMessage
{
    private String name;
    private boolean enabled;

    OptionState()
    {
    }

    public OptionState(String name, boolean enabled)
    {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName()
    {
        return name;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    @Override
    protected void write(ByteBuf buf)
    {
        writeString(buf, name);
        buf.writeBoolean(enabled);
    }

    @Override
    protected void read(ByteBuf buf)
    {
        name = readString(buf);
        enabled = buf.readBoolean();
    }
}
