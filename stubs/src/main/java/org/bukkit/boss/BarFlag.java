// Stand-in for the Bukkit API's org.bukkit.boss.BarFlag: extra effects a boss bar applies to its viewers.
package org.bukkit.boss;

public enum BarFlag
{
    DARKEN_SKY, PLAY_BOSS_MUSIC, CREATE_FOG
}
