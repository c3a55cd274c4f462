/*
 * Samples players riding a vehicle who are not on the ground. Every 25 ticks, off the server
 * thread, it skips riders who are movement-exempt, lagging, bypassing, just joined, on the ground,
 * crawling or past the playtime threshold, and hands the rest to flagPlayer with 20.
 */
package dev.lone.wraith.main;

import dev.lone.wraith.Main;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class VehicleSamplingCheck extends MovementLearner {
    public VehicleSamplingCheck(Plugin plugin, String hackName) {
        super(plugin, hackName, "hacks" + File.separator + hackName, "debug" + File.separator + "dumps" + File.separator + hackName, new ExtendedFeatureExtractor());
        // config and pingMonitor hold the same object.
        this.config = new ElytraAwareConfig(Main.detectionsConfig, hackName);
        this.pingMonitor = config;
    }

    @Override
    public void start() {
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, VehicleSamplingCheck.this::scanPlayers, 25, 25);
    }

    private void scanPlayers() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Opposite of the on-foot movement scan: only players inside a vehicle go on.
            if(!p.isInsideVehicle()) continue;
            if(PlayerData.isMovementExempt(p, true)) continue;
            if(PingReader.getInstance().hasHighPing(p)) continue;
            if(PingReader.getInstance().isLegacyTpsServer()) continue;
            if(p.hasPermission("w.hacks.bypass." + hackName)) continue;
            PlayerData pData = Main.playerDataManager.getPlayerData(p);

            if (pData.isActionRecentByDefault(PlayerAction.JOIN)) continue;
            // The on-ground flag read here comes from the rider's own player data.
            if (pData.isOnGround()) continue;
            if(pData.isCrawlingNMS()) continue;

            if(ViolationConfig.getPlaytimeHours(p) > pingMonitor.getDisableCheckThreshold()) {
                continue;
            }

            flagPlayer(p, 20);
        }
    }
}
