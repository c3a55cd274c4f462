/*
 * Replaces the parent's player scan with its own filters, which drop swimmers, underwater players
 * and players with high ping. It sends each remaining player through the inherited flagPlayer with
 * a 120-tick sample.
 */
package dev.lone.wraith.main;

import dev.lone.wraith.Main;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class LongDelaySamplingCheck extends SamplingHackCheck {
    public LongDelaySamplingCheck(Plugin plugin, String hackName) {
        super(plugin, hackName);
    }

    @Override
    public void start() {
        // The parent's scanPlayers is private, so this schedules only the loop below.
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, LongDelaySamplingCheck.this::scanPlayers, 25, 25);
    }

    private void scanPlayers() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getGameMode() == GameMode.CREATIVE || p.getGameMode() == GameMode.SPECTATOR) continue;
            PlayerData pData = Main.playerDataManager.getPlayerData(p);
            if (pData.isActionRecentByDefault(PlayerAction.JOIN)) continue;
            // isSwimming exists only on 1.13 and later, so the version flag is tested first.
            if (Main.isAtLeast113 && p.isSwimming()) continue;
            if(PingReader.getInstance().isLegacyTpsServer()) continue;
            if(PingReader.getInstance().hasHighPing(p)) continue;
            if(MovementCheck.isUnderwater(p)) continue; // Do not flag underwater players

            if(p.hasPermission("w.hacks.bypass." + hackName)) continue;
            if(ViolationConfig.getPlaytimeHours(p) > pingMonitor.getDisableCheckThreshold()) {
                continue;
            }

            // flagPlayer waits this many ticks, about 6 seconds, before reading the samples. The
            // player stays registered meanwhile, so about four later scans pass over them.
            flagPlayer(p, 120);
        }
    }
}
