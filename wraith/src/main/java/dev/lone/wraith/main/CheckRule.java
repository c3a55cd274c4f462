package dev.lone.wraith.main;

import java.util.ArrayList;

/**
 * One rule under hacks.<hack>.handlers.by-violations: it applies when the player's bad points reach the percentage of
 * their good points (-1: always), and then teleports back, starts a killaura test bot and runs its commands, as set.
 */
public class CheckRule
{
    private final String key;
    private final String actionName;
    private final double percentage;
    private final ArrayList<String> commands = new ArrayList<>();
    private boolean teleportBack;
    /**
     * Null when the rule starts no test bot.
     */
    BotSettings killaura;

    public CheckRule(String key, String actionName, Double percentage)
    {
        this.key = key;
        this.actionName = actionName;
        this.percentage = percentage;
    }

    public void spawnKillauraBot(int durationTicks, float height, int attackTimes, String failedCommand, boolean resetOnSuccess)
    {
        killaura = new BotSettings();
        killaura.durationTicks = durationTicks;
        killaura.height = height;
        killaura.attackTimes = attackTimes;
        killaura.failedCommand = failedCommand;
        killaura.resetOnSuccess = resetOnSuccess;
    }

    public void addCommand(String command)
    {
        commands.add(command);
    }

    public ArrayList<String> getCommands()
    {
        return commands;
    }

    public void setTeleportBack(boolean teleportBack)
    {
        this.teleportBack = teleportBack;
    }

    public boolean shouldTeleportBack()
    {
        return teleportBack;
    }

    public double getThreshold()
    {
        return percentage;
    }

    public String getActionName()
    {
        return actionName;
    }
}
