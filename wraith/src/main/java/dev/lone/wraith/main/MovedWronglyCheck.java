/*
 * Counts a "moved-wrongly" violation when a single move packet within one world changes X or Z by
 * more than two blocks. Teleports, unloaded chunks, bypass permission and recent teleport or join
 * actions exempt the move.
 */
package dev.lone.wraith.main;

import dev.lone.wraith.Main;
import dev.lone.wraith.events.MovePacketData;

import org.bukkit.ChatColor;

public class MovedWronglyCheck extends HackCheck
{
    public MovedWronglyCheck() {
        super("moved-wrongly");
        if(!enabled) return;

        this.alertMessage = Main.prefix +ChatColor.RED+this.actionName+" " +ChatColor.WHITE+"{player} "+ChatColor.RED+"moved wrongly";
        EventRegistrar.register(this, Main.instance);
    }


    @Override
    public void onMovePacket(MovePacketData data) {
        if(!enabled) return;

        // teleports are ignored
        if(!data.getFrom().getWorld().equals(data.getTo().getWorld())) return;
        // Moves shorter than 2 blocks in 3D are dropped before the per-axis test. For example, a
        // move from (0,64,0) to (2.5,64,0) passes both tests and is counted.
        if(data.getFrom().distance(data.getTo()) < 2) return;

        // When Main.checkHighWalkSpeed is off, players whose walk speed is above 1 are never
        // checked.
        if(!Main.checkHighWalkSpeed && data.getPlayer().getWalkSpeed() > 1f) return;

        if(Math.abs(data.getFrom().getX() - data.getTo().getX()) > 2
        || Math.abs(data.getFrom().getZ() - data.getTo().getZ()) > 2)
        {
            // These exemptions run only after the axis test, so ordinary moves avoid the
            // permission and action lookups.
            if(!data.getWPlayer().isLastChunkLoaded()) return;
            if(data.getPlayer().hasPermission("w.hacks.bypass.moved-wrongly")) return;
            if(data.getWPlayer().isAnyActionRecent(PlayerAction.TELEPORT, PlayerAction.JOIN)) return;

            if(!violationMap.containsKey(data.getPlayer().getName()))
                violationMap.put(data.getPlayer().getName(), new Violation(data.getPlayer().getName(), this));
            Violation vio = violationMap.get(data.getPlayer().getName());
            vio.incrementAndCheck();
        }
    }
}
