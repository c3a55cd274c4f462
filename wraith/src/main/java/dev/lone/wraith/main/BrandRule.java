package dev.lone.wraith.main;

public class BrandRule
{
    public String channel;
    public boolean blocked;

    public BrandRule(String brand, boolean blocked)
    {
        this.channel = brand;
        this.blocked = blocked;
    }
}
