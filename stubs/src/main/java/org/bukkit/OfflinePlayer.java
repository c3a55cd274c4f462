// Stand-in for the Bukkit API's org.bukkit.OfflinePlayer: a player known by name and id, online or not.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    boolean isOnline();

    String getName();

    UUID getUniqueId();

    Player getPlayer();

    boolean isOp();

    void setOp(boolean value);

    boolean hasPlayedBefore();
}
