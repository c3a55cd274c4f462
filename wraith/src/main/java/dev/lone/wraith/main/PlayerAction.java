package dev.lone.wraith.main;

/**
 * The player actions whose last time PlayerData records (setActionNow). Each has the window, in
 * ms, in which isActionRecentByDefault still counts it as recent.
 */
public enum PlayerAction
{
    JOIN(5000),
    TELEPORT(1000),
    DEATH(3000),
    FALL_DAMAGE(2000),
    IN_AIR_FALL_DAMAGE(2000),
    TRAMPLING(2000),
    GLIDING(3000),
    ON_SOLID_BLOCK(1000),
    WAS_CLIMBING_ANY_OR_WATER(1000),
    PLACED_WATER_BUCKET(1000),
    ARM_SWING_ANIMATION(1000),
    ATTACKED(1000),
    GOT_ATTACKED(1500),
    ATTACKED_THROUGH_WALLS(3000);

    private final long defaultMillis;

    PlayerAction(long defaultMillis)
    {
        this.defaultMillis = defaultMillis;
    }

    public long getDefaultMillis()
    {
        return defaultMillis;
    }
}
