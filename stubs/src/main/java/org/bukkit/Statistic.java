// Stand-in for the Bukkit API's org.bukkit.Statistic: the player statistics the server counts.
package org.bukkit;

public enum Statistic {
    PLAY_ONE_MINUTE, LEAVE_GAME, JUMP, DEATHS, DAMAGE_TAKEN, DAMAGE_DEALT, MOB_KILLS, PLAYER_KILLS, TIME_SINCE_DEATH, FALL_ONE_CM, WALK_ONE_CM, FLY_ONE_CM
}
