/*
 * Detects piston setups that push or pull blocks next to bamboo, sugar cane or cactus, and cancels
 * those piston moves. Both extend and retract events feed their moved blocks to checkMachine. Each
 * hit optionally clears the crop, cancels the event and calls reportMachine. reportMachine
 * messages the console, a log file and optionally operators, throttled by the last reported player
 * list and time. Unlike the constructor, register must be called separately before any event
 * arrives.
 */
package dev.lone.wraith.main;

import dev.lone.LoneLibs.Mat;
import dev.lone.wraith.Main;

import java.util.ArrayList;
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
import org.bukkit.event.block.BlockPistonEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.plugin.Plugin;

public class ZeroTickFarmListener implements Listener
{
    Plugin plugin;
    FileLogger logger;

    /**
     * Throttle state shared across reportMachine calls: the names and time of the last call,
     * whether or not it was reported.
     */
    String lastReportedPlayers = "";
    long lastTime;

    public ZeroTickFarmListener(Plugin plugin)
    {
        this.plugin = plugin;
        logger = new FileLogger(plugin, "logs/0tick-farm.log");
    }

    public void register()
    {
        EventRegistrar.register(this, plugin);
    }

    /**
     * Bamboo types are matched by name, so the check still compiles and simply never matches them
     * on servers whose Material has no such constants.
     */
    boolean isFarmBlock(Material type)
    {
        return type.toString().equals("BAMBOO") || type.toString().equals("BAMBOO_SAPLING") || type == Mat.SUGAR_CANE.getMaterial() || type == Mat.CACTUS.getMaterial();
    }

    @EventHandler
    public void onPistonExtend(BlockPistonExtendEvent ev)
    {
        checkMachine(ev, ev.getBlocks());
    }

    @EventHandler
    public void onPistonRetract(BlockPistonRetractEvent ev)
    {
        checkMachine(ev, ev.getBlocks());
    }

    /**
     * Cancelling does not stop the loop, so neighbours of later moved blocks are still cleared and
     * reported in the same event.
     */
    void checkMachine(BlockPistonEvent ev, List<Block> list)
    {
        if (ev.getBlock() != null)
        {
            for (Block b : list)
            {
                if (b != null)
                {
                    // A moved block that is itself a crop ends the whole check at once, leaving
                    // the event uncancelled and skipping the remaining blocks.
                    Material mat = b.getLocation().getBlock().getType();
                    if (mat != null && isFarmBlock(mat))
                    {
                        return;
                    }

                    // Next come the block directly above, then the four horizontal neighbours;
                    // each is checked on its own, so one moved block can cancel and report up to
                    // five times.
                    mat = b.getLocation().clone().add(0, 1, 0).getBlock().getType();
                    if (mat != null && isFarmBlock(mat))
                    {
                        // With delete-machine on, only the crop block is set to air; pistons and
                        // other parts stay.
                        if (Main.config.getBoolean("anti-dupe.0tick-farm.delete-machine"))
                        {
                            b.getLocation().clone().add(0, 1, 0).getBlock().setType(Material.AIR);
                        }
                        ev.setCancelled(true);
                        reportMachine(ev);
                    }

                    mat = b.getLocation().clone().add(1, 0, 0).getBlock().getType();
                    Material mat1 = b.getLocation().clone().add(-1, 0, 0).getBlock().getType();
                    Material mat2 = b.getLocation().clone().add(0, 0, 1).getBlock().getType();
                    Material mat3 = b.getLocation().clone().add(0, 0, -1).getBlock().getType();
                    if (mat != null && isFarmBlock(mat))
                    {
                        if (Main.config.getBoolean("anti-dupe.0tick-farm.delete-machine"))
                        {
                            b.getLocation().clone().add(1, 0, 0).getBlock().setType(Material.AIR);
                        }
                        ev.setCancelled(true);
                        reportMachine(ev);
                    }
                    if (mat1 != null && isFarmBlock(mat1))
                    {
                        if (Main.config.getBoolean("anti-dupe.0tick-farm.delete-machine"))
                        {
                            b.getLocation().clone().add(-1, 0, 0).getBlock().setType(Material.AIR);
                        }
                        ev.setCancelled(true);
                        reportMachine(ev);
                    }
                    if (mat2 != null && isFarmBlock(mat2))
                    {
                        if (Main.config.getBoolean("anti-dupe.0tick-farm.delete-machine"))
                        {
                            b.getLocation().clone().add(0, 0, 1).getBlock().setType(Material.AIR);
                        }
                        ev.setCancelled(true);
                        reportMachine(ev);
                    }
                    if (mat3 != null && isFarmBlock(mat3))
                    {
                        if (Main.config.getBoolean("anti-dupe.0tick-farm.delete-machine"))
                        {
                            b.getLocation().clone().add(0, 0, -1).getBlock().setType(Material.AIR);
                        }
                        ev.setCancelled(true);
                        reportMachine(ev);
                    }
                }
            }
        }
    }

    void reportMachine(BlockPistonEvent ev)
    {
        String players;
        // Names are gathered around the piston, not around the crop.
        players = nearbyPlayerNames(ev.getBlock().getLocation());
        // Skip repeated reports for the same players within one second
        if (System.currentTimeMillis() - lastTime > 1000 || !lastReportedPlayers.equals(players))
        {
            if (Main.config.getBoolean("anti-dupe.0tick-farm.notify-op"))
            {
                for (Player p : Bukkit.getOnlinePlayers())
                {
                    if (p.isOp())
                    {
                        p.sendMessage(Main.language.getString("prefix") + ChatColor.RED + "0-tick machine found made by " + players + " at " + ev.getBlock().getLocation());

                    }
                }
            }
            Bukkit.getConsoleSender().sendMessage(Main.language.getString("prefix") + ChatColor.RED + "0-tick machine found made by " + players + " at " + ev.getBlock().getLocation());
            logger.log(Main.language.getString("prefix") + ChatColor.RED + "0-tick machine found made by " + players + " at " + ev.getBlock().getLocation(), true);
        }
        // Both fields are updated even when the report was skipped, so a steady stream keeps
        // suppressing: calls at 0, 800 and 1600 ms for the same players report only the first,
        // because each gap is 800 ms.
        lastReportedPlayers = players;
        lastTime = System.currentTimeMillis();
    }

    /**
     * Names are joined with " ," and the last two characters are cut, so players A and B give "A
     * ,B", or "?" when nobody is near.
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
     * Players within 5 blocks of loc on each axis count as nearby.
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
