/*
 * Detects melee attacks on an entity the attacker cannot see. checkAttack first drops attacks by
 * creative players, on legacy-TPS servers, with high ping, with the bypass permission, on filtered
 * entity types, across worlds, at out-of-range distances, during server lag, or soon after a
 * teleport, death or join. It then schedules a synchronous ray trace from the eye position
 * captured at call time. A violation is counted when the ray hits no entity, or when a solid block
 * lies between the eyes and the hit point. With cancel-action set, the attacker's PlayerData is
 * stamped, and onEntityDamage then cancels their attack damage while that stamp counts as recent.
 */
package dev.lone.wraith.main;

import dev.lone.wraith.Main;
import dev.lone.wraith.NMS.RayTrace.RayTrace;
import dev.lone.wraith.events.AttackPacketData;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.util.Vector;

public class AttackThroughWallsCheck extends HackCheck
{
    
    public AttackThroughWallsCheck()
    {
        super("attack-through-walls");

        if(!enabled) return;

        alertMessage = Main.prefix + ChatColor.RED + actionName + " " + ChatColor.WHITE + "{player} " + ChatColor.GRAY + "probably used " + ChatColor.RED + checkName + " hack";
    
        EventRegistrar.register(this, Main.instance);
    }
    

    /**
     * The cheap filters run on the calling thread, and the ray trace is handed to
     * TaskRunner.runSync. The eye location is cloned first, so the later trace starts where the
     * player's eyes were when the attack arrived, even if the player moves in between.
     */
    public void checkAttack(AttackPacketData event)
    {
        if(!enabled) return;

        Player player = event.player;
    
        Location eyeLocation = player.getEyeLocation().clone();
    
        if(player.getGameMode() == GameMode.CREATIVE) return;
        if(PingReader.getInstance().isLegacyTpsServer()) return;
        if(PingReader.getInstance().hasHighPing(player)) return;
        if(player.hasPermission("w.hacks.bypass." + checkName)) return;
        if(!Main.checkAllEntities && !KillauraConfig.getEntityTypes().contains(event.attacked.getType())) return;

        if(!event.attacked.getLocation().getWorld().equals(player.getLocation().getWorld())) return;
        // The distance is truncated to an int before the range tests. For example, 6.9 becomes 6
        // and passes, 7.2 becomes 7 and is dropped, and anything under 2 becomes 0 or 1 and is
        // dropped here or by the next test. Accepted raw distances therefore run from 2.0 up to
        // just under 7.0.
        double distance = (int) event.attacked.getLocation().distance(player.getEyeLocation());
        if(distance > 6D || distance == 0)
        {
            return;
        }
        if(distance < 1.5) return;
    
        if(Main.playerDataManager.isServerLagging() ) return;
        PlayerData playerData = Main.playerDataManager.get(player);
        if(playerData == null) return;
        if(playerData.isActionRecent(PlayerAction.TELEPORT, 3000L)) return;
        if(playerData.isActionRecent(PlayerAction.DEATH, 3000L)) return;
        if(playerData.isActionRecent(PlayerAction.JOIN, 3000L)) return;
        if(!playerData.isLastChunkLoaded()) return;
    
        Runnable r = () ->
        {
            int violation = 0;
            // The ray reaches 8 blocks, which is past the farthest accepted target, and it skips
            // the attacker's own body.
            RayTracer rayTracer = new RayTracer(eyeLocation, 8D);
            rayTracer.setIgnoredEntity(player);
            if(rayTracer.trace(RaycastTarget.ENTITY))
            {
                // a solid block between the eyes and the hit entity means the attack went through a wall
                Vector blockHit = RayTrace.rayTraceBetween(eyeLocation, rayTracer.getHitLocation(), true);
                if(blockHit != null)
                {
                    Location block = blockHit.toLocation(player.getWorld());
        
                    if(block.getBlock().getType().isSolid())
                    {
                        violation = 1;
                        if(Main.debug) System.out.println(String.format("%s AttackThroughWalls %s (%s) at X:%d Y: %d Z:%d",
                                player.getName(),
                                event.attacked
                                        .getType() == EntityType.PLAYER ? event.attacked
                                        .getName() : event.attacked.getType(),
                                block.getBlock().getType(),
                                block.getBlockX(),
                                block.getBlockY(),
                                block.getBlockZ()
                        ));
                    }
                }
            }
            else
            {
                // An attack while the ray from the eyes reaches no entity within 8 blocks is also
                // counted as a violation.
                violation = 1;
            }
            
            if(violation == 1)
            {
                // Counters are created lazily per player name in the shared violationMap, which
                // HackCheck's timer also clears.
                if(!violationMap.containsKey(player.getName())) violationMap.put(player.getName(), new Violation(player.getName(), this));
                violationMap.get(player.getName()).incrementAndCheck();
    
                // The stamp is only written when cancel-action is on, so with it off, violations
                // are counted but damage is never cancelled.
                if(this.cancelAction)
                    playerData.setActionNow(PlayerAction.ATTACKED_THROUGH_WALLS);
            }
        };
        TaskRunner.runSync(r);
    }
    
    
    /**
     * MONITOR runs after every other handler, and ignoreCancelled skips events already cancelled.
     * The cast to Player is done only after the damager's type is confirmed as PLAYER.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    private void onEntityDamage(EntityDamageByEntityEvent event)
    {
        if(!cancelAction) return;
        if(event.getCause() != EntityDamageEvent.DamageCause.ENTITY_ATTACK) return;
        if(event.getDamager().getType() == EntityType.PLAYER)
        {
            if(!(event.getEntity() instanceof LivingEntity)) return;
            
            if(Main.playerDataManager.get(((Player) event.getDamager())).isActionRecentByDefault(PlayerAction.ATTACKED_THROUGH_WALLS)) event.setCancelled(true);
        }
    }
}
