/*
 * Timer that moves one bot around its owner and ends the bot's life when its duration runs out.
 * Each run computes a point at radius 2 around the owner's location plus the bot's offset, at 0.5
 * × angle radians. It sends an entity teleport packet to the owner only, and adds 2 to the angle,
 * so the bot turns 1 radian per run. When the duration is reached, the task cancels itself, stops
 * the animation, hides the bot and removes it from NPC.npcsByOwner. As started by
 * BotNPC.startMoving, outer and self are the same bot.
 */
package dev.lone.wraith.NMS;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import dev.lone.LoneLibs.nbt.nbtapi.utils.MinecraftVersion;

import org.bukkit.scheduler.BukkitRunnable;

class MoveTask extends BukkitRunnable
{
    final float step = 2.0f;
    final float range = 10f;
    final float angleScale = 0.5f;
    int elapsed = 0;
    final long duration;
    final BotNPC self;
    final BotNPC outer;

    MoveTask(BotNPC outer, long durationTicks, BotNPC self)
    {
        this.outer = outer;
        this.duration = durationTicks;
        this.self = self;
    }

    @Override
    public void run()
    {
        // The result is stored on the bot as well as sent, so the bot's location field always
        // holds the last teleport position.
        outer.location = outer.locationAround(outer.owner.getLocation().clone().add(outer.offset), step, angleScale * outer.angle);
        PacketContainer tp = new PacketContainer(PacketType.Play.Server.ENTITY_TELEPORT);
        tp.getIntegers().write(0, outer.entityId);

        // From 1.9 R2 the packet carries double coordinates. For 1.8 R3 up to that version it
        // carries fixed-point integers at 1/32 block, for example x = 10.5 becomes 336.
        if (MinecraftVersion.getVersion().getVersionId() >= MinecraftVersion.MC1_9_R2.getVersionId())
        {
            tp.getDoubles().write(0, outer.location.getX());
            tp.getDoubles().write(1, outer.location.getY());
            tp.getDoubles().write(2, outer.location.getZ());
        } else if (MinecraftVersion.getVersion().getVersionId() >= MinecraftVersion.MC1_8_R3.getVersionId())
        {
            tp.getIntegers().write(1, (int) Math.floor(outer.location.getX() * 32.0D));
            tp.getIntegers().write(2, (int) Math.floor(outer.location.getY() * 32.0D));
            tp.getIntegers().write(3, (int) Math.floor(outer.location.getZ() * 32.0D));
        }

        outer.sendPacket(outer.owner, tp);
        outer.angle += 2;

        // step 2.0 becomes 2 here. With a duration of 60, the bot's animation is stopped and it is
        // hidden and unregistered after 30 runs.
        elapsed += (int) step;

        // A duration of -1 never ends here, so only stopMoving or removeAll halts such a task.
        if (duration != -1 && elapsed >= duration) {
            cancel();
            self.stopAnimation();
            self.hide();
            NPC.unregister(self, outer.owner);
        }
    }
}
