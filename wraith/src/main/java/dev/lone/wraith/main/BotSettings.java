package dev.lone.wraith.main;

/**
 * Settings of a killaura test bot: how long it circles the player, its height offset, how many hits fail the test, the
 * console command run then, and whether a passed test resets the player's bad points.
 */
public class BotSettings
{
    public int durationTicks;
    public float height;
    public int attackTimes;
    public String failedCommand;
    public boolean resetOnSuccess;
}
