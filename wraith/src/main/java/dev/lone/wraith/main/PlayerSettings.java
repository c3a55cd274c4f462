/*
 * Holds one waypoint's values in final fields that the constructor sets once and the getters
 * expose. PlayerSettingsMessage.getSettings builds one of these from its decoded fields.
 */
package dev.lone.wraith.main;

/**
 * A waypoint: its name, world id, RGB colour, block position, whether the player may not remove
 * it and whether it shows.
 */
public class PlayerSettings
{
    private final String name;
    private final String world;
    /**
     * Held as one int, the same value PlayerSettingsMessage sends with writeInt; no range is
     * checked here.
     */
    private final int color;
    private final int x, y, z;
    private final boolean forced;
    private final boolean visible;

    /**
     * Takes every value as given, with no null or range check, so a null name or world passes
     * through unchanged.
     */
    public PlayerSettings(String name, String world, int color, int x, int y, int z, boolean forced, boolean visible)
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

    public String getName()
    {
        return name;
    }

    public String getWorld()
    {
        return world;
    }

    public int getColor()
    {
        return color;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public int getZ()
    {
        return z;
    }

    public boolean isForced()
    {
        return forced;
    }

    public boolean isVisible()
    {
        return visible;
    }
}
