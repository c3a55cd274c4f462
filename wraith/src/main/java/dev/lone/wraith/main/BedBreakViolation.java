/*
 * A Violation variant for the bed-breaking check that counts a break, and cancels it, only when
 * the block next to the broken one on the face stored in PlayerData is solid.
 */
package dev.lone.wraith.main;

import dev.lone.wraith.Main;

import org.bukkit.event.block.BlockBreakEvent;

public class BedBreakViolation extends Violation
{

    public BedBreakViolation(String playerName, BedfuckerCheck check)
    {
        super(playerName, check);
    }

    /**
     * Returns true when the break was counted and cancelled. It returns false, leaving the event
     * alone, when there is no PlayerData, no stored face, or a non-solid neighbour on that face.
     */
    public boolean handleBlockBreak(BlockBreakEvent event)
    {
        PlayerData playerData = Main.playerDataManager.get(event.getPlayer());
        if(playerData == null || playerData.getBlockFace() == null) return false;

        if(!event.getBlock().getRelative((playerData.getBlockFace())).getType().isSolid()) return false;

        super.incrementAndCheck();

        event.setCancelled(true);
        return true;
    }
}
