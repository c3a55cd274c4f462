/*
 * Pairs a client brand name with whether a match blocks the player.
 */
package dev.lone.wraith.main;

public class BrandRule
{
    public String brand;
    public boolean blocked;

    public BrandRule(String brand, boolean blocked)
    {
        this.brand = brand;
        this.blocked = blocked;
    }
}
