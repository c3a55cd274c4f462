/*
 * Carries the client's mod names under id 0: decode fills an empty instance through read, and
 * handle passes it to onModMessage.
 */
package dev.lone.wraith.main;

import java.util.List;

import io.netty.buffer.ByteBuf;

/**
 * The client's list of its mods. Wire: the mod names.
 */
public class ModMessage extends LunarMessage
{
    private List<String> mods;

    /**
     * Used by the registry factory; mods stays null until read fills it.
     */
    ModMessage()
    {
    }

    public ModMessage(List<String> mods)
    {
        this.mods = mods;
    }

    public List<String> getMods()
    {
        return mods;
    }

    @Override
    protected void write(ByteBuf buf)
    {
        writeStrings(buf, mods);
    }

    @Override
    protected void read(ByteBuf buf)
    {
        mods = readStrings(buf);
    }

    @Override
    public void handle(LunarListener listener)
    {
        listener.onModMessage(this);
    }
}
