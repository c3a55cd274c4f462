package dev.lone.wraith.main;

import dev.lone.wraith.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Periodically compares the two ground states tracked for each player and flags a mismatch
 * while the player is far above the ground.
 */
public class NoFallSkidCheck extends HackCheck
{
    /**
     * When set, prints why each player was skipped.
     */
    boolean debug = false;
    long thresholdMs;


    public NoFallSkidCheck() {
        super("no-fall-skid");
        if(!enabled) return;

        this.alertMessage = Main.prefix +ChatColor.RED+this.actionName+" " +ChatColor.WHITE+"{player} "+ChatColor.RED+"failed nofall-skid check";
        this.seconds = 0;
        this.thresholdMs = this.config.getInt("hacks.packets." +this.checkName+".ms", 500);

        // Runs off the main thread every 5 ticks after a 20-tick delay, over all online players.
        Bukkit.getScheduler().runTaskTimerAsynchronously(Main.instance, () ->
        {
            for (Player player : Bukkit.getOnlinePlayers()) {
                if(player.isInsideVehicle()) continue;
                if(PingReader.getInstance().hasHighPing(player)) continue;
                if(PingReader.getInstance().isLegacyTpsServer()) continue;
                if(PlayerData.isFlightExempt(player)) continue;
                if(Main.isAtLeast113 && player.isSwimming()) continue;
                if(player.isSneaking()) continue;

                if(player.hasPermission("w.hacks.bypass.no-fall-skid")) continue;

                PlayerData wPlayer = Main.playerDataManager.getPlayerData(player);
                if (wPlayer == null) continue;
                // Only players for whom isClientOnGround is true go further.
                if (!wPlayer.isClientOnGround()) {
                    if(this.debug) System.out.println("!wPlayer.isVanillaIsOnGround()");
                    continue;
                }

                // Skipped for the default recent window after fall damage, join or death.
                if (wPlayer.isActionRecentByDefault(PlayerAction.FALL_DAMAGE)
                        || wPlayer.isActionRecentByDefault(PlayerAction.JOIN)
                        || wPlayer.isActionRecentByDefault(PlayerAction.DEATH)) continue;
                // The wide ground distance must be at least 9.
                if (wPlayer.calculateGroundDistanceWide() < 3 * 3) {
                    if(this.debug) System.out.println("MovementSense.calculateDistanceFromGround(player) < 9");
                    continue;
                }

                boolean onGround = wPlayer.isOnGround();

                // isClientOnGround (the ground flag of the client's move packet) is always true at this
                // point, so a violation is counted when the server does not find the player on
                // the ground.
                if (wPlayer.isClientOnGround() == onGround) {
                    if(this.debug) System.out.println("wPlayer.isVanillaIsOnGround() == onGround");
                    continue;
                }

                if(!this.violationMap.containsKey(player.getName()))
                    this.violationMap.put(player.getName(), new Violation(player.getName(), this));
                Violation vio = this.violationMap.get(player.getName());
                vio.incrementAndCheck();
            }
        }, 20L, 5L);
    }
}
