/*
 * Samples players walking on the ground. Every 25 ticks a scan drops players who are riding,
 * exempt, swimming, lagging, bypassing or gliding, and players who just joined, are not on the
 * ground or have depth strider boots or dolphin's grace. It also drops players with solid ground
 * ahead or behind, then hands the rest to flagPlayer. The static helpers read blocks around a
 * player: water at the feet or at head height, and the cell in front of or behind them chosen by
 * yaw in eight 45-degree sectors.
 */
package dev.lone.wraith.main;

import dev.lone.LoneLibs.Mat;
import dev.lone.wraith.Main;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Levelled;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class MovementCheck extends MovementLearner {
    public MovementCheck(Plugin plugin, String hackName) {
        // Learnt data and dumps live under per-hack folders named after hackName; the elytra-aware
        // config also acts as the ping monitor.
        super(plugin, hackName, "hacks" + File.separator + hackName, "debug" + File.separator + "dumps" + File.separator + hackName, new BasicFeatureExtractor());
        this.config = new ElytraAwareConfig(Main.detectionsConfig, hackName);
        this.pingMonitor = config;
    }

    @Override
    public void start() {
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, MovementCheck.this::scanPlayers, 25, 25);
    }

    private void scanPlayers() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            if(p.isInsideVehicle()) continue;
            if(PlayerData.isMovementExempt(p, true)) continue;
            if(Main.isAtLeast113 && p.isSwimming()) continue;
            if(PingReader.getInstance().hasHighPing(p)) continue;
            if(PingReader.getInstance().isLegacyTpsServer()) continue;
            if(p.hasPermission("w.hacks.bypass." + hackName)) continue;
            // Gliding players are skipped unless gliding checks are switched on globally; a recent
            // glide is skipped either way below.
            if(!Main.checkGliding) {
                if(p.isGliding()) continue;
            }
            PlayerData pData = Main.playerDataManager.getPlayerData(p);

            if(pData==null) continue;
            if (pData.isActionRecentByDefault(PlayerAction.JOIN)) continue;
            // Only players the data marks as on the ground are sampled.
            if (!pData.isOnGround()) continue;
            if (pData.isActionRecentByDefault(PlayerAction.GLIDING)) continue;
            if(PlayerData.hasDepthStriderBoots(p)) continue;
            if(PlayerData.hasDolphinsGrace(p)) continue;
            if(pData.isCrawlingNMS()) continue;

            // isOverSolid tests the block under the cell in front and the block under the cell
            // behind; if either is solid, the player is excluded.
            if(isOverSolid(p)) continue;

            if(ViolationConfig.getPlaytimeHours(p) > pingMonitor.getDisableCheckThreshold()) {
                continue;
            }

            flagPlayer(p, 20);
        }
    }

    @Deprecated
    public static boolean isStandingInWater(Player p) {
        // The block one below the feet counts as water to stand in only when its level is 0 or
        // equals the data's maximum level.
        Location loc = p.getLocation().clone().subtract(0, 1, 0);
        Block b = loc.getBlock();
        if(b.getType() == Mat.WATER.getMaterial()) {
            Levelled bData = (Levelled) b.getBlockData();
            return bData.getLevel() == 0 || bData.getLevel() == bData.getMaximumLevel();
        }
        return false;
    }

    @Deprecated
    public static boolean isUnderwater(Player p) {
        // Any missing air counts as underwater before blocks are read; otherwise the block one
        // above the feet, at head height, must be water.
        if(p.getRemainingAir() < p.getMaximumAir()) return true;
        Location loc = p.getLocation().clone().add(0, 1, 0);
        Block b = loc.getBlock();
        if(b.getType() == Mat.WATER.getMaterial()) {
            return true;
        }
        return false;
    }

    @Deprecated
    public static boolean isOverSolid(Player p) {
        // Each subtract(0, 1, 0) moves the fresh Location the helper returned from a neighbouring
        // cell at foot level down to the block under it.
        if(getForwardBlock(p).subtract(0, 1, 0).getBlock().getType().isSolid()) {
            return true;
        }
        if(getBackwardBlock(p).subtract(0, 1, 0).getBlock().getType().isSolid()) {
            return true;
        }
        return false;
    }

    @Deprecated
    public static Location getForwardBlock(Player p) {
        // Yaw is shifted by 90 and reduced mod 360. Java's % keeps the sign, so a negative result
        // is lifted into 0..360 below; yaw 0 gives -90, then 270, the WEST sector.
        double rotation =(p.getLocation().getYaw() - 90.0F )% 360;
        Block block = p.getLocation().clone().getBlock();
        if(rotation<0)
            rotation+=360.0;

        // Eight 45-degree sectors, each centred on a compass face; NORTH appears in the first and
        // last branch because its sector straddles 0/360.
        if (0 <= rotation && rotation < 22.5) {
            return block.getRelative(BlockFace.NORTH).getLocation();
        } else if (22.5 <= rotation && rotation < 67.5) {
            return block.getRelative(BlockFace.NORTH_EAST).getLocation();

        } else if (67.5 <= rotation && rotation < 112.5) {
            return block.getRelative(BlockFace.EAST).getLocation();

        } else if (112.5 <= rotation && rotation < 157.5) {
            return block.getRelative(BlockFace.SOUTH_EAST).getLocation();

        } else if (157.5 <= rotation && rotation < 202.5) {
            return block.getRelative(BlockFace.SOUTH).getLocation();

        } else if (202.5 <= rotation && rotation < 247.5) {
            return block.getRelative(BlockFace.SOUTH_WEST).getLocation();

        } else if (247.5 <= rotation && rotation < 292.5) {
            return block.getRelative(BlockFace.WEST).getLocation();

        } else if (292.5 <= rotation && rotation < 337.5) {
            return block.getRelative(BlockFace.NORTH_WEST).getLocation();

        } else if (337.5 <= rotation && rotation < 360.0) {
            return block.getRelative(BlockFace.NORTH).getLocation();
        } else {
            // Reached only if rotation fails every range test, as a NaN yaw would.
            return null;
        }
    }

    @Deprecated
    public static Location getBackwardBlock(Player p) {
        // Same sector mapping as getForwardBlock, but each sector returns the opposite face, so
        // yaw 0 (rotation 270) yields EAST.
        double rotation =(p.getLocation().getYaw() - 90.0F )% 360;
        Block block = p.getLocation().clone().getBlock();
        if(rotation<0)
            rotation+=360.0;

        if (0 <= rotation && rotation < 22.5) {
            return block.getRelative(BlockFace.SOUTH).getLocation();
        } else if (22.5 <= rotation && rotation < 67.5) {
            return block.getRelative(BlockFace.SOUTH_WEST).getLocation();

        } else if (67.5 <= rotation && rotation < 112.5) {
            return block.getRelative(BlockFace.WEST).getLocation();

        } else if (112.5 <= rotation && rotation < 157.5) {
            return block.getRelative(BlockFace.NORTH_WEST).getLocation();

        } else if (157.5 <= rotation && rotation < 202.5) {
            return block.getRelative(BlockFace.NORTH).getLocation();

        } else if (202.5 <= rotation && rotation < 247.5) {
            return block.getRelative(BlockFace.NORTH_EAST).getLocation();
        } else if (247.5 <= rotation && rotation < 292.5) {
            return block.getRelative(BlockFace.EAST).getLocation();

        } else if (292.5 <= rotation && rotation < 337.5) {
            return block.getRelative(BlockFace.SOUTH_EAST).getLocation();

        } else if (337.5 <= rotation && rotation < 360.0) {
            return block.getRelative(BlockFace.SOUTH).getLocation();
        } else {
            return null;
        }
    }
}
