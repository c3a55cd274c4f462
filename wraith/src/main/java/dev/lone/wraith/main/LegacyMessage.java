package dev.lone.wraith.main;

import io.netty.buffer.ByteBuf;

/**
 * A message kind of older clients: only its id is read, nothing it carries is used. Wire: the id
 * alone.
 */
@Deprecated
public class LegacyMessage extends LunarMessage
{
    @Override
    protected void write(ByteBuf buf)
    {
    }

    @Override
    protected void read(ByteBuf buf)
    {
    }

    @Override
    public void handle(LunarListener listener)
    {
        listener.onLegacyMessage(this);
    }
}
