/*
 * Every 25 ticks, off the server thread, runs each online player through exemption filters and
 * starts a killaura sample for those left. The config built here also serves as the ping monitor,
 * and the scan compares that monitor's disable threshold with the player's hours played.
 */
package dev.lone.wraith.main;

import dev.lone.wraith.Main;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class KillauraLearner extends AttackLearner {
    /**
     * Sample length handed to flagPlayer for each player the scan keeps.
     */
    private final int sampleDelay = 30;

    public KillauraLearner(Plugin plugin, String hackName) {
        super(plugin, "killaura", "hacks" + File.separator + hackName, "debug" + File.separator + "dumps" + File.separator + "killaura", new AimFeatureExtractor());
        this.config = new KillauraConfig(Main.detectionsConfig, "killaura");
        this.pingMonitor = config;
    }

    @Override
    public void start() {
        // First run comes 25 ticks after start, then one every 25 ticks, on a scheduler thread
        // rather than the server thread.
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, KillauraLearner.this::scanPlayers, 25, 25);
    }

    private void scanPlayers() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getGameMode() == GameMode.CREATIVE || p.getGameMode() == GameMode.SPECTATOR) continue;
            if (p.hasPermission("w.hacks.bypass." + hackName)) continue;
            if(PingReader.getInstance().isLegacyTpsServer()) continue;
            if(PingReader.getInstance().hasExtremePing(p)) continue;

            PlayerData pData = Main.playerDataManager.getPlayerData(p);
            if (pData.isActionRecentByDefault(PlayerAction.JOIN)) continue;
            if (pData.isCrawlingNMS()) continue;
            if (pData.isHighAboveClimbing()) continue;

            // Players whose whole hours played exceed the threshold are no longer sampled.
            if (ViolationConfig.getPlaytimeHours(p) > pingMonitor.getDisableCheckThreshold()) continue;

            flagPlayer(p, sampleDelay);
        }
    }
}
