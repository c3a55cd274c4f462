/*
 * Intercepts incoming USE_ENTITY packets and turns attacks on a player's own bots into bot
 * reactions. Attacks are ignored when PingReader reports a legacy TPS server or extreme ping for
 * the attacker. Otherwise, the target id is compared with each bot in the attacker's list. A
 * matching bot runs its interact callback, plays animation 1 and rotates.
 */
package dev.lone.wraith.NMS;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import dev.lone.wraith.main.CommonUtils;
import dev.lone.wraith.main.PingReader;

import java.util.List;

class UseEntityListener extends PacketAdapter
{
    final BotsEvents outer;

    UseEntityListener(BotsEvents outer, AdapterParameteters params)
    {
        super(params);
        this.outer = outer;
    }

    @Override
    public void onPacketReceiving(PacketEvent event)
    {
        PacketContainer packetContainer = event.getPacket();
        if (!CommonUtils.isAttackPacket(event)) return;
        if (PingReader.getInstance().isLegacyTpsServer()) return;
        if (PingReader.getInstance().hasExtremePing(event.getPlayer())) return;

        int id = packetContainer.getIntegers().read(0);
        // Only the attacker's own bots are checked, so a matching id in another player's list has
        // no effect.
        List<BotNPC> visible = NPC.npcsByOwner.get(event.getPlayer().getUniqueId());
        if (visible == null) return;
        visible.forEach(npc ->
        {
            if (npc.entityId == id)
            {
                // forEach on the copy-on-write list walks a snapshot, so this check skips a bot
                // that was unregistered after the walk began.
                if (!visible.contains(npc)) return;
                npc.interact();
                npc.playAnimation(1);
                npc.rotate();
            }
        });
    }

    @Override
    public void onPacketSending(PacketEvent event)
    {
        return;
    }
}
