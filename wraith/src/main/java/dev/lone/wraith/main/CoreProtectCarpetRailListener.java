/*
 * Cancels piston extensions that would push a rail or carpet block, then asks CoreProtect for each
 * matched block's history and reports the player from the first returned row. Reports go to the
 * shared log file, to online operators when notify-op is set, and to the console. The API handle
 * is fetched once in the constructor and reused by every event. When delete-machine is set, the
 * matched block, the piston and every pushed redstone component are cleared to air. timestamp
 * builds a date-time string on its own, apart from the event path.
 */
package dev.lone.wraith.main;

import dev.lone.LoneLibs.Mat;
import dev.lone.wraith.Main;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import net.coreprotect.CoreProtect;
import net.coreprotect.CoreProtectAPI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.plugin.Plugin;

/**
 * Same check as CarpetRailDupeListener, but the reported name comes from CoreProtect's block
 * history instead of nearby players.
 */
public class CoreProtectCarpetRailListener implements Listener
{
    Plugin plugin;
    FileLogger logger;
    CoreProtectAPI coreProtectApi;

    public CoreProtectCarpetRailListener(Plugin plugin)
    {
        this.plugin = plugin;
        // This is the same log path that CarpetRailDupeListener uses, so reports from both
        // listeners end up in one file.
        logger = new FileLogger(plugin, "logs/carpet-rail-dupe.log");
        // The handle is assigned before the listener is registered, so the handler always sees the
        // field already set. It holds null when any check in getCoreProtectApi fails.
        coreProtectApi = getCoreProtectApi();
        EventRegistrar.register(this, plugin);
    }

    @EventHandler
    void onPistonExtend(BlockPistonExtendEvent ev)
    {
        // A push that another listener has already cancelled is skipped, so it gets no report and
        // no deletion.
        if (ev.isCancelled()) return;

        for (Block b : ev.getBlocks())
        {
            if (isCarpetRail(b))
            {
                // The event is cancelled before the lookup, so it stays cancelled even when the
                // lookup returns null.
                ev.setCancelled(true);

                List<String[]> result = coreProtectApi.blockLookup(b, 68);
                if (result == null)
                {
                    // This moves on to the next pushed block. Unlike CarpetRailDupeListener there
                    // is no return, so one event can report several blocks.
                    continue;
                }

                // Only the most recent lookup entry is reported
                for (String[] row : result)
                {
                    // Each row is a raw string array from CoreProtect. parseResult turns it into
                    // named fields such as the player.
                    CoreProtectAPI.ParseResult parsed = coreProtectApi.parseResult(row);
                    String player = parsed.getPlayer();
                    logger.log(Main.language.getString("prefix") + ChatColor.RED + "Duplication machine found made by " + player + " at " + b.getLocation(), true);

                    if (Main.config.getBoolean("anti-dupe.carpet-rail.notify-op"))
                    {
                        for (Player p : Bukkit.getOnlinePlayers())
                        {
                            if (p.isOp())
                            {
                                p.sendMessage(Main.language.getString("prefix") + ChatColor.RED + "Duplication machine found made by " + player + " at " + b.getLocation());
                            }
                        }
                    }

                    Bukkit.getConsoleSender().sendMessage(Main.language.getString("prefix") + ChatColor.RED + "Duplication machine found made by " + player + " at " + b.getLocation());

                    if (Main.config.getBoolean("anti-dupe.carpet-rail.delete-machine"))
                    {
                        b.setType(Material.AIR);
                        // ev.getBlock() is the piston itself, not one of the pushed blocks.
                        ev.getBlock().setType(Material.AIR);
                        // Block.getType reads the live world. After this clears every pushed rail
                        // and carpet, later blocks in the outer loop read as AIR and fail
                        // isCarpetRail, so deletion stops any further reports for this event.
                        deleteBlocks(ev.getBlocks());
                    }
                    // This leaves only the inner loop, and the scan of the remaining pushed blocks
                    // carries on.
                    break;
                }
            }
        }
    }

    boolean isCarpetRail(Block block)
    {
        return block.getType() == Mat.POWERED_RAIL.getMaterial() || block.getType() == Mat.DETECTOR_RAIL.getMaterial()
                || block.getType() == Mat.ACTIVATOR_RAIL.getMaterial() || block.getType() == Mat.BLACK_CARPET.getMaterial()
                || block.getType().toString().contains("CARPET");
    }

    boolean isRedstoneComponent(Block block)
    {
        // A block counts as a component if it passes isCarpetRail or has one of the listed piston,
        // redstone or slime materials.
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
            // Pushed blocks that are not components, such as stone, are left in place.
            if (isRedstoneComponent(b))
            {
                b.setType(Material.AIR);
            }
        }
    }

    public static String timestamp()
    {
        Calendar c = GregorianCalendar.getInstance();
        c.setTime(new Date());
        // HOUR is the 12-hour field (0 to 11), and AM_PM adds a trailing 0 or 1. No field is
        // zero-padded, so minute 5 prints as "5", not "05".
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + "_" + c.get(Calendar.HOUR)
                + "_" + c.get(Calendar.MINUTE) + "_" + c.get(Calendar.SECOND) + "_" + c.get(Calendar.AM_PM);
    }

    /**
     * Returns null when CoreProtect is not loaded, is not the expected class, is disabled, or
     * reports an API version below 6.
     */
    private CoreProtectAPI getCoreProtectApi()
    {
        Plugin coreProtect = Bukkit.getServer().getPluginManager().getPlugin("CoreProtect");
        // The plugin is looked up by name and must be a CoreProtect instance before its API can be
        // taken from it.
        if (coreProtect == null || !(coreProtect instanceof CoreProtect))
        {
            return null;
        }

        CoreProtectAPI api = ((CoreProtect) coreProtect).getAPI();
        if (!api.isEnabled())
        {
            return null;
        }

        // The lowest API version accepted is 6, so a version of 5 or below makes this return null.
        if (api.APIVersion() < 6)
        {
            return null;
        }
        return api;
    }
}
