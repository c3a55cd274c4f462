// Stand-in for the Bukkit API's org.bukkit.boss.BossBar: a titled progress bar shown to a set of players.
package org.bukkit.boss;

import java.util.List;

import org.bukkit.entity.Player;

public interface BossBar
{
    String getTitle();

    void setTitle(String title);

    BarColor getColor();

    void setColor(BarColor color);

    BarStyle getStyle();

    boolean hasFlag(BarFlag flag);

    /** Progress from 0.0 to 1.0; anything outside throws IllegalArgumentException. */
    void setProgress(double progress);

    double getProgress();

    void addPlayer(Player player);

    void removePlayer(Player player);

    List<Player> getPlayers();

    void setVisible(boolean visible);

    boolean isVisible();
}
