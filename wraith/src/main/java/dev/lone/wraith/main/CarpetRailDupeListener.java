/*
 * Cancels piston pushes that would move a rail or carpet block, treating them as a duplication
 * machine. onPistonExtend scans the pushed blocks. On the first match it names the players near
 * that block and reports them to a log file, the console and, if configured, online operators,
 * then optionally clears the machine. The constructor creates the log and registers the listener
 * itself, so building an instance is enough for it to take effect.
 */
package dev.lone.wraith.main;

import dev.lone.LoneLibs.Mat;
import dev.lone.wraith.Main;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.plugin.Plugin;

public class CarpetRailDupeListener implements Listener
{
    Plugin plugin;
    FileLogger logger;

    public CarpetRailDupeListener(Plugin plugin)
    {
        this.plugin = plugin;
        logger = new FileLogger(plugin, "logs/carpet-rail-dupe.log");
        EventRegistrar.register(this, plugin);
    }

    @EventHandler
    void onPistonExtend(BlockPistonExtendEvent ev)
    {
        // A push already cancelled by another handler is skipped, so no report is made for a move
        // that will not happen.
        if (ev.isCancelled())
        {
            return;
        }

        for (Block block : ev.getBlocks())
        {
            // Only the first matching block is handled; the return at the end of this branch means
            // one event gives at most one report, even when several carpets are pushed.
            if (isCarpetRail(block))
            {
                ev.setCancelled(true);

                String players = nearbyPlayerNames(block.getLocation());
                logger.log(Main.language.getString("prefix") + ChatColor.RED + "Duplication machine found made by " + players + " at " + block.getLocation(), true);

                if (Main.config.getBoolean("anti-dupe.carpet-rail.notify-op"))
                {
                    for (Player p : Bukkit.getOnlinePlayers())
                    {
                        if (p.isOp())
                        {
                            p.sendMessage(Main.language.getString("prefix") + ChatColor.RED + "Duplication machine found made by " + players + " at " + block.getLocation());
                        }
                    }
                }

                Bukkit.getConsoleSender().sendMessage(Main.language.getString("prefix") + ChatColor.RED + "Duplication machine found made by " + players + " at " + block.getLocation());

                // Deletion clears the matched block, the piston itself, and each pushed block that
                // isRedstoneComponent accepts; other pushed blocks stay in place.
                if (Main.config.getBoolean("anti-dupe.carpet-rail.delete-machine"))
                {
                    block.setType(Material.AIR);
                    ev.getBlock().setType(Material.AIR);
                    deleteBlocks(ev.getBlocks());
                }

                return;
            }
        }
    }

    /**
     * Matches the three special rail types or any material whose name contains CARPET, which
     * already includes black carpet, so carpets of every colour count.
     */
    boolean isCarpetRail(Block block)
    {
        return block.getType() == Mat.POWERED_RAIL.getMaterial() || block.getType() == Mat.DETECTOR_RAIL.getMaterial()
                || block.getType() == Mat.ACTIVATOR_RAIL.getMaterial() || block.getType() == Mat.BLACK_CARPET.getMaterial()
                || block.getType().toString().contains("CARPET");
    }

    /**
     * Widens isCarpetRail with pistons, piston heads, slime, levers, observers, torches, wire,
     * repeaters and comparators; deleteBlocks uses it to choose which pushed blocks to remove.
     */
    boolean isRedstoneComponent(Block block)
    {
        return isCarpetRail(block) || block.getType() == Mat.PISTON.getMaterial() || block.getType() == Mat.PISTON_HEAD.getMaterial()
                || block.getType() == Mat.STICKY_PISTON.getMaterial() || block.getType() == Mat.LEVER.getMaterial()
                || block.getType() == Mat.SLIME_BLOCK.getMaterial() || block.getType() == Mat.OBSERVER.getMaterial()
                || block.getType() == Mat.REDSTONE_TORCH.getMaterial() || block.getType() == Mat.COMPARATOR.getMaterial()
                || block.getType() == Mat.REDSTONE_WIRE.getMaterial() || block.getType() == Mat.REPEATER.getMaterial();
    }

    void deleteBlocks(List<Block> list)
    {
        for (Block b : list)
        {
            if (isRedstoneComponent(b))
            {
                b.setType(Material.AIR);
            }
        }
    }

    /**
     * Builds year-month-day_hour_minute_second_ampm with no zero padding; HOUR is the 12-hour
     * field and AM_PM is 0 or 1, so 3:05:09 in the afternoon ends in 3_5_9_1.
     */
    public static String timestamp()
    {
        Date d = new Date();
        Calendar c = GregorianCalendar.getInstance();
        c.setTime(d);
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + "_" + c.get(Calendar.HOUR)
                + "_" + c.get(Calendar.MINUTE) + "_" + c.get(Calendar.SECOND) + "_" + c.get(Calendar.AM_PM);
    }

    /**
     * Joins names with " ," and then cuts the last two characters, so players A and B give "A ,B";
     * with nobody nearby the result is "?".
     */
    String nearbyPlayerNames(Location loc)
    {
        List<Player> list = getNearbyPlayers(loc);
        if (list.size() == 0)
        {
            return "?";
        }

        String res = "";
        for (Player p : list)
        {
            res = res + p.getName() + " ,";
        }
        return res.substring(0, res.length() - 2);
    }

    /**
     * Collects players inside a box reaching 5 blocks from loc on each axis, that is a 10 by 10 by
     * 10 box centred on it.
     */
    List<Player> getNearbyPlayers(Location loc)
    {
        List<Player> res = new ArrayList<>();
        for (Entity e : loc.getWorld().getNearbyEntities(loc, 5, 5, 5))
        {
            if (e instanceof Player)
            {
                res.add((Player) e);
            }
        }

        return res;
    }

}
