/*
 * Counts a "killaura-e" violation whenever a WraithAttackWhitelistedEntity event arrives for a
 * player who has not recently performed ARM_SWING_ANIMATION. The check registers itself as a
 * listener only when enabled, and it keeps its violations per player name in the inherited
 * violationMap.
 */
package dev.lone.wraith.main;

import dev.lone.wraith.Main;
import dev.lone.wraith.events.WraithAttackWhitelistedEntity;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;

/**
 * KillAura inspection method where we detect if an ArmAnimation and InteractInteract packets don't arrives together
 */
public class KillAuraEntityCheck extends HackCheck
{
    public KillAuraEntityCheck() {
        super("killaura-e");
        // The alert text is built before the enabled test, so it is set even when the check is
        // disabled.
        this.alertMessage = Main.prefix + ChatColor.RED + actionName+" " +ChatColor.WHITE+"{player} "+ChatColor.GRAY+"probably used "+ChatColor.RED+this.checkName+" hack";
        if(!enabled) return;

        EventRegistrar.register(this, Main.instance);
    }

    @EventHandler(ignoreCancelled = true)
    private void onWhitelistedAttack(WraithAttackWhitelistedEntity e) {
        if(e.getWPlayer().isActionRecentByDefault(PlayerAction.ARM_SWING_ANIMATION)) return;

        // One Violation per player name is created on the first hit and reused after that, so
        // incrementAndCheck accumulates across attacks.
        if(!violationMap.containsKey(e.getPlayer().getName()))
            violationMap.put(e.getPlayer().getName(), new Violation(e.getPlayer().getName(), this));
        Violation vio = violationMap.get(e.getPlayer().getName());
        vio.incrementAndCheck();
    }

}
