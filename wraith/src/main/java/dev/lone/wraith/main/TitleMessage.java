/*
 * Carries one title's display values. write emits two strings, a float and three longs, and read
 * takes them back in that same order, so both methods must change together. The no-argument
 * constructor leaves the fields null or zero until read sets them.
 */
package dev.lone.wraith.main;

import io.netty.buffer.ByteBuf;

/**
 * A title on the screen (built by TitleBuilder). Wire: type, text, scale (float), fade-in, stay,
 * fade-out (longs, milliseconds).
 */
public class TitleMessage extends LunarMessage
{
    private String type;
    private String text;
    private float scale;
    private long fadeIn, stay, fadeOut;

    TitleMessage()
    {
    }

    public TitleMessage(String type, String text, float scale, long fadeIn, long stay, long fadeOut)
    {
        this.type = type;
        this.text = text;
        this.scale = scale;
        this.fadeIn = fadeIn;
        this.stay = stay;
        this.fadeOut = fadeOut;
    }

    public String getType()
    {
        return type;
    }

    public String getText()
    {
        return text;
    }

    public float getScale()
    {
        return scale;
    }

    public long getFadeIn()
    {
        return fadeIn;
    }

    public long getStay()
    {
        return stay;
    }

    public long getFadeOut()
    {
        return fadeOut;
    }

    @Override
    protected void write(ByteBuf buf)
    {
        writeString(buf, type);
        writeString(buf, text);
        // scale takes 4 bytes and each of the three times takes 8, so the body after the strings
        // is 4 + 3 × 8 = 28 bytes.
        buf.writeFloat(scale);
        buf.writeLong(fadeIn);
        buf.writeLong(stay);
        buf.writeLong(fadeOut);
    }

    @Override
    protected void read(ByteBuf buf)
    {
        type = readString(buf);
        text = readString(buf);
        scale = buf.readFloat();
        fadeIn = buf.readLong();
        stay = buf.readLong();
        fadeOut = buf.readLong();
    }
}
