/*
 * Counts a violation when a player who has an elytra covers too much distance in one move packet.
 * Firework rocket use is recorded by an interact listener into lastFireworkUse, and the move
 * handler reads it so that any move within eight seconds of a rocket is exempt. Bypass and
 * superelytra permissions and unloaded chunks also exempt the move.
 */
package dev.lone.wraith.main;

import dev.lone.LoneLibs.Mat;
import dev.lone.wraith.Main;
import dev.lone.wraith.events.MovePacketData;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerInteractEvent;

public class MovedWronglyElytraCheck extends HackCheck
{
    /**
     * This map is written by the interact handler and read or cleared by the move handler, hence
     * the synchronized wrapper. It is created before the enabled test, so it is never null.
     */
    Map<Player, Long> lastFireworkUse;
    private double maxSpeed;


    public MovedWronglyElytraCheck() {
        super("moved-wrongly-elytra");
        this.lastFireworkUse = Collections.synchronizedMap(new HashMap<>());
        if(!enabled) return;

        this.alertMessage = Main.prefix +ChatColor.RED+actionName+" " +ChatColor.WHITE+"{player} "+ChatColor.RED+"moved too fast with elytra";
        // The value is read as an int from the config, default 19.
        this.maxSpeed = (config.getInt("hacks.packets." +this.checkName+".max-speed", 19));
    }


    @EventHandler(priority = EventPriority.LOWEST)
    void onFireworkUse(PlayerInteractEvent e) {
        if(e.getItem() == null) return;
        if(e.getItem().getType() != Mat.FIREWORK_ROCKET.getMaterial()) return;

        lastFireworkUse.put(e.getPlayer(), System.currentTimeMillis());
    }

    @Override
    public void onMovePacket(MovePacketData data) {
        if(!enabled) return;

        // teleports are ignored
        if(!data.getFrom().getWorld().equals(data.getTo().getWorld())) return;

        // The move distance is scaled by 5 before the comparison, so with the default of 19 any
        // move under 3.8 blocks is ignored. For example, a 4-block move gives 20 and goes on.
        if(data.getFrom().distance(data.getTo())*5 < maxSpeed) return;

        if(!PlayerData.hasElytra(data.getPlayer())) return;
        if(!data.getWPlayer().isLastChunkLoaded()) return;
        if(data.getPlayer().hasPermission("w.hacks.bypass." +this.checkName)) return;
        if(data.getPlayer().hasPermission("superelytra.glide") || data.getPlayer().hasPermission("superelytra.fly"))
            return;
        // A rocket used less than 8000 ms ago exempts the move. Otherwise the entry is removed so
        // that an old timestamp does not stay in the map.
        if(lastFireworkUse.containsKey(data.getPlayer()) && System.currentTimeMillis() - lastFireworkUse.get(data.getPlayer()) < 8_000L) return;
        lastFireworkUse.remove(data.getPlayer());


        if(!violationMap.containsKey(data.getPlayer().getName()))
            violationMap.put(data.getPlayer().getName(), new Violation(data.getPlayer().getName(), this));
        Violation vio = violationMap.get(data.getPlayer().getName());
        vio.incrementAndCheck();
    }
}
