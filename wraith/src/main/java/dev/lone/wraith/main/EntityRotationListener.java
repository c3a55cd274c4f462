/*
 * Receives attack packets and feeds the attacker's server-side yaw and pitch into
 * KillauraDCheck.checkAim. It skips players with high ping and targets that
 * KillAuraCheck.isFlyingEntity accepts. Each player gets a RotationHistory in the check's shared
 * pendingPlayers map. The first qualifying attack only stores the current rotation, and later
 * attacks pass both the current and the stored rotation to checkAim. When Main.handlePacketsSync
 * is set, the handling moves to the main thread through TaskRunner.
 */
package dev.lone.wraith.main;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketAdapter.AdapterParameteters;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import dev.lone.wraith.Main;

import org.bukkit.entity.Entity;

class EntityRotationListener extends PacketAdapter {
    final KillauraDCheck check;

    EntityRotationListener(KillauraDCheck check, AdapterParameteters listenerParams) {
        super(listenerParams);
        this.check = check;
    }

    public void onPacketReceiving(PacketEvent event) {
        PacketContainer packetContainer = event.getPacket();

        if (!CommonUtils.isAttackPacket(event)) return;
        if (PingReader.getInstance().hasHighPing(event.getPlayer())) return;

        if (Main.handlePacketsSync) {
            TaskRunner.runSync(() -> handleEntityPacket(event, packetContainer));
        } else {
            handleEntityPacket(event, packetContainer);
        }
    }

    private void handleEntityPacket(PacketEvent event, PacketContainer packetContainer) {
        // The attacked entity is resolved from the packet's first entity field in the world of the
        // event.
        Entity entity = packetContainer.getEntityModifier(event).read(0);

        if (KillAuraCheck.isFlyingEntity(entity)) return;

        // The history is created lazily, and a new one has yaw -1, so this player's first attack
        // takes the seeding branch below.
        if (!check.pendingPlayers.containsKey(event.getPlayer())) {
            check.pendingPlayers.put(event.getPlayer(), new RotationHistory());
        }

        RotationHistory history = check.pendingPlayers.get(event.getPlayer());

        // skip first for yaw and pitch
        if (history.getYaw() == -1f) {
            history.setYaw(event.getPlayer().getLocation().getYaw());
            history.setPitch(event.getPlayer().getLocation().getPitch());
            return;
        }

        // The current rotation comes from the player's server location, not from the attack
        // packet.
        float currentYaw = event.getPlayer().getLocation().getYaw();
        float currentPitch = event.getPlayer().getLocation().getPitch();
        float lastYaw = history.getYaw();
        float lastPitch = history.getPitch();
        check.checkAim(event, history, check.pendingPlayers, currentYaw, currentPitch, lastYaw, lastPitch);
    }

    public void onPacketSending(PacketEvent event) {
    }
}
