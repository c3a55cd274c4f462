package dev.lone.wraith.main;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import dev.lone.wraith.Main;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Aim check ("killaura-d"). A rotation packet that turns the head by SNAP_DEGREES or more at once counts against the
 * player, and so does an attack after such a turn since the previous attack; an attack after a smaller turn is a
 * penalty, which outweighs three counts. While more counts than penalties stand in a history's window
 * (RotationHistory.isRecent), every counted snap is a violation; an expired history is dropped and the next packet
 * starts a new one.
 */
public class KillauraDCheck extends HackCheck
{
    private static final float SNAP_DEGREES = 40f;

    final Map<Player, RotationHistory> pendingPlayers = new ConcurrentHashMap<>();

    public KillauraDCheck()
    {
        super("killaura-d");
        this.alertMessage = Main.prefix + ChatColor.RED + actionName + " " + ChatColor.WHITE + "{player} " + ChatColor.GRAY + "probably used " + ChatColor.RED + this.checkName + " hack";
        if (!enabled) return;

        ProtocolLibrary.getProtocolManager().addPacketListener(new EntityRotationListener(this,
                PacketAdapter.params().plugin(Main.instance).types(PacketType.Play.Client.USE_ENTITY)));
        ProtocolLibrary.getProtocolManager().addPacketListener(new PlayerRotationListener(this, Main.instance, ListenerPriority.NORMAL,
                PacketType.Play.Client.LOOK, PacketType.Play.Client.POSITION_LOOK));
    }

    void checkAim(PacketEvent event, RotationHistory history, Map<Player, RotationHistory> pending,
                  float currentYaw, float currentPitch, float lastYaw, float lastPitch)
    {
        Player player = event.getPlayer();
        if (!history.isRecent())
        {
            pending.remove(player);
            return;
        }

        // The yaw difference is wrapped into -180..180, so 350 to 10 is a 20 degree turn.
        float turn = Math.abs(((currentYaw - lastYaw) % 360 + 540) % 360 - 180) + Math.abs(currentPitch - lastPitch);
        boolean snap = turn >= SNAP_DEGREES;
        if (event.getPacketType() == PacketType.Play.Client.USE_ENTITY)
        {
            if (!snap)
                history.addPenalty();
            // The rotation at this attack is the baseline for the next one.
            history.setYaw(currentYaw);
            history.setPitch(currentPitch);
        }
        if (!snap)
            return;
        history.incrementCount();
        if (history.getCountDifference() <= 0)
            return;

        if (!violationMap.containsKey(player.getName()))
            violationMap.put(player.getName(), new Violation(player.getName(), this));
        violationMap.get(player.getName()).incrementAndCheck();
    }
}
