/*
 * Detects falls where the client avoided fall damage by tracking each fall in PlayerData. A fast
 * downward velocity marks the player as hovering and stores the ground block Y in the
 * violation-count field as the fall start. The fall ends on a later normal vertical move, or on a
 * claimed-ground packet soon after in-air fall damage. checkFallDamage then clears that state,
 * filters short falls and fires a FakeEntityDamageEvent. Forty ticks later it rechecks many
 * exemptions before dealing the damage and sending alerts. Teleport, respawn, join, death and quit
 * reset the flags.
 */
package dev.lone.wraith.main;

import dev.lone.LoneLibs.Mat;
import dev.lone.wraith.Main;
import dev.lone.wraith.events.FakeEntityDamageEvent;
import dev.lone.wraith.events.WraithHitGroundEvent;
import dev.lone.wraith.events.MovePacketData;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.potion.PotionEffectType;

public class NoFallCheck extends HackCheck {
    boolean damageEnabled;
    /**
     * Per-player suffix for the alert category: " (A)" on landing and " (B-Faked)" on the
     * claimed-ground path. Weak keys let an entry go once its Player is collected; synchronized, as the packet
     * threads write it while the main thread reads it for the alerts.
     */
    public Map fakeDamageReasons = Collections.synchronizedMap(new WeakHashMap());
    /**
     * Used both as the minimum real drop in blocks and inside calculateFallDistance.
     */
    private int minFallDistance = 5;

    public NoFallCheck() {
        super("no-fall");
        if(!enabled) return;

        alertMessage = Main.prefix +ChatColor.RED+this.actionName+" " +ChatColor.WHITE+"{player} "+ChatColor.RED+"probably used nofall hack";
        // Key "damage" of this check, default false. When true, applying damage also records a
        // FALL_DAMAGE action.
        damageEnabled = config.getBoolean("hacks.packets." + checkName + ".damage", false);
    }

    public void stop() {}


    @Override
    public void onMovePacket(MovePacketData data) {
        if(!enabled) return;

        final Player player = data.getPlayer();

        // checkFallDamage sets the swimming flag while its delayed check is pending, so move
        // packets for that player are ignored until the flag is cleared.
        if(data.getWPlayer().isSwimming()) return;
        if(data.getPlayer().isInsideVehicle()) return;

        double yVelocity = data.getWPlayer().getVelocity().getY();
        PlayerData wPlayer = data.getWPlayer();

        /* Hovering check START */
        if(!wPlayer.isHovering() && yVelocity <= -0.4) {
            if(wPlayer.isActionRecentByDefault(PlayerAction.FALL_DAMAGE)) return;
            if(wPlayer.isActionRecentByDefault(PlayerAction.TELEPORT)) return;
            if(isExempt(player)) return;

            if(Main.debug) System.out.println(ChatColor.AQUA+"NoFall A: started falling");
            // Without a known ground location the fall is not tracked at all.
            if(wPlayer.getGroundLocation() == null) return;

            // The violation-count field holds the fall's start block Y, not a count, and it is set
            // to -1 once the fall is handled.
            wPlayer.setViolationCount(wPlayer.getGroundLocation().getBlockY());
            wPlayer.setHovering(true);
            return;
        }

        // Claimed-ground path: if in-air fall damage was recorded recently, the fall is checked right
        // away.
        if(wPlayer.isClientOnGround() && !wPlayer.isMovingVerticallyNormal())
        {
            if(wPlayer == null) return;
            // checkFallDamage clears hovering, so the landing block below does not handle the same
            // fall a second time.
            if(wPlayer.isActionRecentByDefault(PlayerAction.IN_AIR_FALL_DAMAGE)) {
                fakeDamageReasons.put(player, " (B-Faked)");
                checkFallDamage(wPlayer);
                if(Main.debug) System.out.println(ChatColor.AQUA+"NoFall B: damaged");
            }
        }

        /* Landing check START */
        if(wPlayer.isHovering() && wPlayer.isMovingVerticallyNormal())
        {
            // This value is the start Y, not a distance. It is copied into a final local so the
            // main-thread event can capture it.
            final int fallHeight = wPlayer.getViolationCount();
            TaskRunner.runSync(() -> Bukkit.getPluginManager().callEvent(new WraithHitGroundEvent(player, fallHeight)));
            fakeDamageReasons.put(player, " (A)");
            checkFallDamage(wPlayer);
            if(Main.debug) System.out.println(ChatColor.AQUA+"NoFall A: damaged. yVelocity: " + yVelocity);
        }
    }


    private boolean isExempt(Player player) {
        if(PingReader.getInstance().hasHighPing(player)) return true;
        if(PingReader.getInstance().isLegacyTpsServer()) return true;
        if(PlayerData.isFlightExempt(player)) return true;

        return false;
    }

    /**
     * Computes the drop plus 5 minus 3, so the drop plus 2. For example, starting at Y 70 and
     * standing at 62 gives 10.
     */
    private int calculateFallDistance(Entity player, PlayerData wPlayer) {
        return (wPlayer.getViolationCount() - player.getLocation().getBlockY()) + minFallDistance - 3;
    }

    private void checkFallDamage(PlayerData wPlayer) {
        Player player = wPlayer.getPlayer();
        int fallDistance = calculateFallDistance(player, wPlayer);
        // This is read before resetAction below clears the action, so it still reflects damage
        // taken during this fall.
        boolean hadFallDamage = wPlayer.isActionRecent(PlayerAction.IN_AIR_FALL_DAMAGE, 7000);
        int startY = wPlayer.getViolationCount();

        // State is cleared before any filter, so every early return below still ends the fall.
        wPlayer.resetAction(PlayerAction.IN_AIR_FALL_DAMAGE);
        wPlayer.setHovering(false);
        wPlayer.setViolationCount(-1);

        // The value is zero or less only when the player stands at least two blocks above the
        // start Y.
        if(fallDistance <= 0) {
            if(Main.debug)  System.out.println(ChatColor.YELLOW+"Not damaged: "+fallDistance);
            return;
        }
        if(Main.debug)  System.out.println(startY +" "+ wPlayer.getPlayer().getLocation().getBlockY());
        // The real drop must be at least 5 blocks. For example, starting at 70 and landing at 66
        // gives a drop of 4 and returns, even though fallDistance is 6.
        if((startY - wPlayer.getPlayer().getLocation().getBlockY()) < minFallDistance) {
            if(Main.debug)  System.out.println(ChatColor.YELLOW+"Not damaged, too low Y distance: "+ (startY - wPlayer.getPlayer().getLocation().getBlockY()));
            return;
        }
        if(wPlayer.isActionRecentByDefault(PlayerAction.PLACED_WATER_BUCKET)) {
            if(Main.debug)  System.out.println(ChatColor.YELLOW+"Not damaged, placed water bucket");
            return;
        }

        // The swimming flag pauses onMovePacket for this player, and every branch of the delayed
        // task below clears it again.
        wPlayer.setSwimming(true);

        // The one-element array lets the first task publish the event to the later tasks. runTask
        // runs on the next tick, well before the 40-tick task reads it.
        final FakeEntityDamageEvent[] e = new FakeEntityDamageEvent[1];
        Bukkit.getScheduler().runTask(Main.instance, () ->
        {
            // The event carries fallDistance as its damage, so listeners can cancel it or change
            // the amount before the later check.
            e[0] = new FakeEntityDamageEvent(player, EntityDamageEvent.DamageCause.FALL, fallDistance);
            Bukkit.getPluginManager().callEvent(e[0]);
        });

        // Runs 40 ticks later, on the main thread, as it reads the world's blocks. It rechecks every
        // reason the player may have legitimately taken no damage.
        Bukkit.getScheduler().runTaskLater(Main.instance, () ->
        {
            if(e[0].isCancelled()) {
                wPlayer.setSwimming(false);
                return;
            }
            if(player.isDead()) {
                if(Main.debug)  System.out.println(ChatColor.GREEN+"   cancelled, isDead");
                wPlayer.setSwimming(false);
                return;
            }
            if(wPlayer.isActionRecent(PlayerAction.PLACED_WATER_BUCKET, 2_800)) {
                if(Main.debug)  System.out.println(ChatColor.YELLOW+"(async) Not damaged, placed water bucket");
                wPlayer.setSwimming(false);
                return;
            }
            // Recent real fall damage that was not present before this fall, without resistance,
            // cancels the check only outside a narrow band. For example, with fallDistance 10 a
            // recorded distance of 10 or more, or of 7 or less, cancels, while 8 or 9 goes on.
            if(!hadFallDamage && wPlayer.isActionRecent(PlayerAction.FALL_DAMAGE, 7000)
            && !player.hasPotionEffect(PotionEffectType.DAMAGE_RESISTANCE)) {
                if(wPlayer.getFallDistance() >= fallDistance || wPlayer.getFallDistance() <= (fallDistance - 3)) {
                    if(Main.debug)  System.out.println(ChatColor.GREEN+"   cancelled, recently received damage");
                    wPlayer.setSwimming(false);
                    return;
                }
            }
            // Any of these actions in the last 7 seconds explains a missing fall and ends the
            // check.
            if(wPlayer.isActionRecent(PlayerAction.GLIDING, 7000)
                    || wPlayer.isActionRecent(PlayerAction.TRAMPLING, 7000)
                    || wPlayer.isActionRecent(PlayerAction.DEATH, 7000)
                    || wPlayer.isActionRecent(PlayerAction.TELEPORT, 7000)) {
                wPlayer.setSwimming(false);
                return;
            }
            if(PingReader.getInstance().isLegacyTpsServer()
                || PingReader.getInstance().hasHighPing(player)) {
                if(Main.debug)  System.out.println(ChatColor.GREEN+"   cancelled, highPing or lagging server");
                wPlayer.setSwimming(false);
                return;
            }
            if(PlayerData.isFlightExempt(player)) {
                if(Main.debug)  System.out.println(ChatColor.GREEN+"   cancelled, hasLegitFlyMechanics");
                wPlayer.setSwimming(false);
                return;
            }
            if (SpecialGroundBlocks.isInWater(player)) {
                if(Main.debug)  System.out.println(ChatColor.GREEN+"   cancelled, isAboveWater");
                wPlayer.setSwimming(false);
                return;
            }
            if (MovementCheck.isUnderwater(player)
                    || MovementCheck.isStandingInWater(player)) {
                if(Main.debug)  System.out.println(ChatColor.GREEN+"   cancelled, WaterMovementAnalyzer.isUnderwater(player) || WaterMovementAnalyzer.isOnFullWater(player)");
                wPlayer.setSwimming(false);
                return;
            }
            if (SpecialGroundBlocks.isOnSpecialGround(player)) {
                if(Main.debug)  System.out.println(ChatColor.GREEN+"   cancelled, isAboveNoDamageBlock");
                wPlayer.setSwimming(false);
                return;
            }

            if(NoFallCheck.hasIgnorableBlockAround(player))
            {
                if(Main.debug)  System.out.println(ChatColor.GREEN+"   cancelled, hasIgnorableBlockAround");
                wPlayer.setSwimming(false);
                return;
            }

            // Damage and alerts follow in the next tick.
            Bukkit.getScheduler().runTask(Main.instance, () ->
            {
                // The FALL_DAMAGE action is recorded whenever damage is enabled, before the
                // event's cancellation is checked.
                if(this.damageEnabled) wPlayer.setActionNow(PlayerAction.FALL_DAMAGE);
                if(!e[0].isCancelled() && e[0].getDamage() > 0.0)
                {
                    player.setLastDamageCause(e[0]);
                    // The amount dealt is fallDistance. The event's damage value only decides
                    // whether any damage is dealt at all.
                    player.damage(fallDistance);
                    if(Main.debug)  System.out.println(ChatColor.RED+"Damaged: "+fallDistance);

                    String alertMessage = Main.prefix + Main.language.getMessage("vl-message-2")
                        .replace("{player}", player.getName())
                        .replace("{category}", "NoFall" + fakeDamageReasons.get(player))
                        .replace("{result}", ChatColor.RED + "failed")
                        .replace("{ping}", PingSpoofCheck.getPing(player)+"")
                        .replace("{coords}",
                                player.getLocation().getWorld().getName() +" "
                                + player.getLocation().getBlockX() +" "
                                + player.getLocation().getBlockY() +" "
                                + player.getLocation().getBlockZ() +" "
                        );
                    if(notifyConsole) Bukkit.getConsoleSender().sendMessage(alertMessage);
                    // notify to ops
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        // A player receives the alert if they are an op while op notifications are
                        // on, or if they hold the check's notification permission while permission
                        // notifications are on.
                        if((notifyOp && p.isOp())
                        || (notifyPermission && p.hasPermission("w.admin.notification." +this.checkName)))
                            p.sendMessage(alertMessage);
                    }
                    if (Main.executeCommands && useCommand) Bukkit.dispatchCommand(Bukkit.getConsoleSender(), this.command.replace("{player}", player.getName()).replace("{w-prefix}", Main.prefix));
                }
                // This clears the flag set before scheduling, so move packets are handled again
                // for this player.
                wPlayer.setSwimming(false);
            });
        }, 40);
    }

    /**
     * Tests the 3x3 block layer at the feet and the 3x3 layer one block above it, stopping at the
     * first ignorable block.
     */
    public static boolean hasIgnorableBlockAround(Entity player)
    {
        Location standingLocation = player.getLocation().clone();
        return isIgnorableBlockAt(standingLocation, 0,0,0)
                || isIgnorableBlockAt(standingLocation, 0,1,0)
                || isIgnorableBlockAt(standingLocation, 0,1,1)
                || isIgnorableBlockAt(standingLocation, 0,1,-1)
                || isIgnorableBlockAt(standingLocation, -1,1,1)
                || isIgnorableBlockAt(standingLocation, 1,1,1)
                || isIgnorableBlockAt(standingLocation, -1,1,-1)
                || isIgnorableBlockAt(standingLocation, 1,1,-1)
                || isIgnorableBlockAt(standingLocation, 1,1,0)
                || isIgnorableBlockAt(standingLocation, -1,1,0)
                || isIgnorableBlockAt(standingLocation, 0,0,0)
                || isIgnorableBlockAt(standingLocation, 0,0,1)
                || isIgnorableBlockAt(standingLocation, 0,0,-1)
                || isIgnorableBlockAt(standingLocation, 1,0,0)
                || isIgnorableBlockAt(standingLocation, -1,0,0)
                || isIgnorableBlockAt(standingLocation, -1,0,1)
                || isIgnorableBlockAt(standingLocation, 1,0,1)
                || isIgnorableBlockAt(standingLocation, -1,0,-1)
                || isIgnorableBlockAt(standingLocation, 1,0,-1)
                ;
    }
    public static boolean isIgnorableMaterial(Material mat)
    {
        // Air is rejected first and is never ignorable.
        if(mat == Material.AIR) return false;
        // Nether vines count only when Main.isAtLeast116 is set.
        if(Mat.LADDER.getMaterial().equals(mat)
                || Mat.VINE.getMaterial().equals(mat)
                || Mat.END_PORTAL.getMaterial().equals(mat)
                || Mat.LAVA.getMaterial().equals(mat)
                || Mat.WATER.getMaterial().equals(mat)
                || Mat.SCAFFOLDING.getMaterial().equals(mat)
                || (Main.isAtLeast116 &&
                (Mat.WEEPING_VINES.getMaterial().equals(mat)
                || Mat.WEEPING_VINES_PLANT.getMaterial().equals(mat)
                || Mat.TWISTING_VINES.getMaterial().equals(mat)
                || Mat.TWISTING_VINES_PLANT.getMaterial().equals(mat)))
        )
            return true;
        return false;
    }
    public static boolean isIgnorableBlockAt(Location loc, int x, int y, int z)
    {
        // The clone keeps the caller's location unchanged, since Location.add changes the location
        // it is called on.
        return isIgnorableMaterial(loc.clone().add(x,y,z).getBlock().getType());
    }

    /**
     * Clears only the hovering and swimming flags. The stored start Y is left as it is.
     */
    private static void resetPlayerState(Player player) {
        PlayerData wPlayer = Main.playerDataManager.getPlayerData(player);
        if(wPlayer == null) return;

        wPlayer.setHovering(false);
        wPlayer.setSwimming(false);
    }

    /**
     * Teleport runs at HIGH priority, while respawn, join and death run at LOWEST and quit at the
     * default priority.
     */
    @EventHandler(priority = EventPriority.HIGH)
    void onTeleport(PlayerTeleportEvent e) {
        resetPlayerState(e.getPlayer());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    void onRespawn(PlayerRespawnEvent e) {
        resetPlayerState(e.getPlayer());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    void onJoin(PlayerJoinEvent e) {
        resetPlayerState(e.getPlayer());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    void onDeath(PlayerDeathEvent e) {
        resetPlayerState(e.getEntity());
    }

    @EventHandler
    void onQuit(PlayerQuitEvent e) {
        resetPlayerState(e.getPlayer());
    }
}
