/*
 * Runs a repeating off-thread scan of online players and passes each one that clears every
 * exemption below to flagPlayer with a period of 201. It feeds movement through a
 * ClimbFeatureExtractor. Its ElytraAwareConfig also supplies the playtime threshold used in the
 * filter.
 */
package dev.lone.wraith.main;

import dev.lone.wraith.Main;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class AirborneHack extends MovementLearner {
    public AirborneHack(Plugin plugin, String hack) {
        super(plugin, hack, "hacks" + File.separator + hack, "debug" + File.separator + "dumps" + File.separator + hack, new ClimbFeatureExtractor());
        // config and pingMonitor hold the same object, so the playtime cutoff read in start comes
        // from this per-hack entry of the detections config.
        this.config = new ElytraAwareConfig(Main.detectionsConfig, hack);
        this.pingMonitor = this.config;
    }



    @Override
    public void start() {
        // The scan starts after 25 ticks and then repeats every 25 ticks on an asynchronous
        // scheduler thread.
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {


                // These checks need no per-player record. Gliding players are checked only when
                // Main.checkGliding is on, and swimming is only tested on 1.13 or later.
                if(
                        !player.isInsideVehicle() &&
                        !PlayerData.isMovementExempt(player, true) &&
                        !(Main.isAtLeast113 && player.isSwimming()) &&
                        !PingReader.getInstance().hasHighPing(player) &&
                        !PingReader.getInstance().isLegacyTpsServer() &&
                         !player.hasPermission("w.hacks.bypass." + hackName) &&
                                (Main.checkGliding || !player.isGliding())
                )
                {
                    PlayerData playerData = Main.playerDataManager.getPlayerData(player);
                    // With no data record the player is skipped. The player is also skipped after
                    // a recent join or glide, when falling faster than 0.3 blocks per tick, when
                    // exempt, when not high above liquid, when crawling, or when playtime hours
                    // exceed the configured threshold.
                    if (playerData == null ||
                            playerData.isActionRecentByDefault(PlayerAction.JOIN) ||
                            playerData.isActionRecentByDefault(PlayerAction.GLIDING) ||
                            playerData.getVelocity().getY() < -0.3 ||
                            playerData.exempt ||
                            !playerData.isHighAboveLiquid() ||
                            playerData.isCrawlingNMS() ||
                            ViolationConfig.getPlaytimeHours(player) > this.pingMonitor.getDisableCheckThreshold())
                        continue;
                    this.flagPlayer(player, 201);
                }
            }
        }, 25, 25);
    }
}
