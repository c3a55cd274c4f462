package dev.lone.wraith.main;

public class BrandRule
{
    public String channel;
    public boolean blocked;

    public BrandRule(String channel, boolean blocked)
    {
        this.channel = channel;
        this.blocked = blocked;
    }
}
