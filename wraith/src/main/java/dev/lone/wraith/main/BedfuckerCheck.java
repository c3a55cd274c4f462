/*
 * Flags players who break a bed block other than the block their line of sight reaches. The
 * handler is registered by HackCheck's constructor only when the check is enabled. It filters by
 * game mode, lag, ping, permission, distance and recent teleport, death or join. It then traces a
 * block ray from the player, and hands mismatches to a per-player BedBreakViolation, which decides
 * whether to count and cancel the break.
 */
package dev.lone.wraith.main;

import dev.lone.wraith.Main;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.BlockBreakEvent;

public class BedfuckerCheck extends HackCheck
{
    //checks if the player is trying to break a certain block without looking at it
    public BedfuckerCheck()
    {
        super("bedfucker");

        if(!enabled) return;

        alertMessage = Main.prefix + ChatColor.RED + actionName + " " + ChatColor.WHITE + "{player} " +  ChatColor.RED + "tried to use BedFucker";
    }

    /**
     * LOWEST priority runs first, so a cancellation made here is seen by the handlers that run
     * after it.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    void onBlockBreak(BlockBreakEvent event)
    {
        if(event.getPlayer().getGameMode() == GameMode.CREATIVE) return;
        // Materials are matched by name, so any type whose name contains BED passes.
        if(!event.getBlock().getType().toString().contains("BED")) return;

        Player player = event.getPlayer();

        if(PingReader.getInstance().isLegacyTpsServer()) return;
        if(PingReader.getInstance().hasHighPing(player)) return;

        if(event.getPlayer().hasPermission("w.hacks.bypass." + checkName)) return;

        // The distance is truncated to an int. Under 1 block gives 0 and is skipped, as is
        // anything over 11; for example, 11.8 becomes 11 and is still checked.
        double dist = (int) event.getPlayer().getLocation().distance(event.getBlock().getLocation());
        if(dist == 0 || dist > 11) return;

        if(Main.playerDataManager.isServerLagging() ) return;
        PlayerData playerData = Main.playerDataManager.get(player);
        if(playerData == null) return;
        if(playerData.isActionRecent(PlayerAction.TELEPORT, 3000)) return;
        if(playerData.isActionRecent(PlayerAction.DEATH, 3000)) return;
        if(playerData.isActionRecent(PlayerAction.JOIN, 3000)) return;

        // The ray length equals the truncated distance to the broken block.
        RayTracer rayTracer = new RayTracer(player, dist);

        if(rayTracer.trace(RaycastTarget.BLOCK))
        {
            // the block in the player's sight differs from the broken one (fences are skipped)
            if(rayTracer.hasHitBlock()
                    && !rayTracer.getHitBlock().getType().toString().contains("FENCE")
                    && event.getBlock().getType() != rayTracer.getHitBlock().getType())
            {
                if(Main.debug)
                {
                    Location loc = rayTracer.getHitLocation();
                    System.out.println(String.format("%s BedFucker probably %s (%s) at X:%d Y: %d Z:%d",
                            player.getName(),
                            event.getBlock().getType(),
                            rayTracer.getHitBlock().getType(),
                            loc.getBlockX(),
                            loc.getBlockY(),
                            loc.getBlockZ()
                    ));
                }
                // Only BedBreakViolation objects are ever put in this check's map, which makes the
                // cast below hold.
                if(!violationMap.containsKey(event.getPlayer().getName()))
                    violationMap.put(event.getPlayer().getName(), new BedBreakViolation(event.getPlayer().getName(), this));
                ((BedBreakViolation) violationMap.get(event.getPlayer().getName())).handleBlockBreak(event);
            }
        }
    }
}
