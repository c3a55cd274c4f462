/*
 * Holds one step of a punishment scale, with a step number, multiplier, threshold and cooldown
 * that are fixed at construction and only read afterwards.
 */
package dev.lone.wraith.main;

public final class PunishmentStep
{
    private int step;
    private double multiplier;
    private int threshold;
    private int cooldown;

    /**
     * Package-private, so only code in this package creates steps.
     */
    PunishmentStep(int step, double multiplier, int threshold, int cooldown)
    {
        this.step = step;
        this.multiplier = multiplier;
        this.threshold = threshold;
        this.cooldown = cooldown;
    }

    public int getStep()
    {
        return step;
    }

    public double getMultiplier()
    {
        return multiplier;
    }

    public int getThreshold()
    {
        return threshold;
    }

    public int getCooldown()
    {
        return cooldown;
    }
}
