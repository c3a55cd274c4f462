/*
 * Fake armoured player bot, visible only to its owner, that circles the owner and records attacks
 * on it. The constructors build it through the NPC constructors, schedule three potion effects,
 * start a 10-tick async timer held as the animation task, and start a MoveTask that repositions
 * the bot every 2 ticks. The spawn methods add the bot to NPC.npcsByOwner and attach an interact
 * callback. The default callback counts hits when UseEntityListener reports an attack. The angle
 * field, which MoveTask and rotate both advance, sets where on the circle the bot stands.
 */
package dev.lone.wraith.NMS;

import dev.lone.wraith.Main;
import dev.lone.wraith.main.TaskRunner;

import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public class BotNPC extends NPC
{
    private BukkitTask tickTask;
    private BukkitTask moveTask;
    Vector offset;
    int angle = 0;
    public int hits = 0;

    /**
     * Both constructors send three effects to the owner once the bot is spawned, start the
     * animation timer and start a 60-tick move run. MoveTask stops the animation, hides and
     * unregisters the bot when that run ends.
     */
    public BotNPC(String name, UUID uuid, Player owner, Location location)
    {
        super(name, uuid, owner, location);
        // After the spawn packet that show() sends 10 ticks later, so the client knows the entity.
        TaskRunner.runAsyncLater(() ->
        {
            this.sendEffect(PotionEffectType.ABSORPTION);
            this.sendEffect(PotionEffectType.FIRE_RESISTANCE);
            this.sendEffect(PotionEffectType.REGENERATION);
        }, 11L);
        startAnimation();
        startMoving(60);
    }

    public BotNPC(Player owner, Location location)
    {
        super(owner, location);
        // After the spawn packet that show() sends 10 ticks later, so the client knows the entity.
        TaskRunner.runAsyncLater(() ->
        {
            this.sendEffect(PotionEffectType.ABSORPTION);
            this.sendEffect(PotionEffectType.FIRE_RESISTANCE);
            this.sendEffect(PotionEffectType.REGENERATION);
        }, 11L);
        startAnimation();
        startMoving(60);
    }

    public static BotNPC spawn(Player owner)
    {
        // Places the bot 2.5 blocks towards negative Z from the owner, and counts each reported
        // attack in hits.
        return spawn(owner, owner.getLocation().clone().add(0, 0, -2.5), (Consumer<BotNPC>) (npc) ->
        {
            npc.hits++;
            if (Main.debug) System.out.println("Attacked NPC");
        });
    }

    public static BotNPC spawn(Player owner, Location loc, Consumer onInteract)
    {
        BotNPC npc = new BotNPC(owner, loc);
        // The owner's list is created on the first bot. It is copy-on-write so that the listener
        // can iterate it while bots are added or removed.
        if (!npcsByOwner.containsKey(owner.getUniqueId())) npcsByOwner.put(owner.getUniqueId(), new CopyOnWriteArrayList<>());
        npcsByOwner.get(owner.getUniqueId()).add(npc);
        npc.setOnInteract(onInteract);
        return npc;
    }

    public void setOffset(Vector vector)
    {
        offset = vector;
    }

    /**
     * 30 degrees of angle shifts the orbit by 15 radians, because MoveTask scales angle by 0.5
     * before it is used as radians.
     */
    public void rotate()
    {
        angle += 30;
    }

    public void startAnimation()
    {
        tickTask = new BukkitRunnable()
        {
            @Override
            public void run()
            {
            }
        }.runTaskTimerAsynchronously(Main.instance, 0L, 10L);
    }

    /**
     * Call only while the timer runs: the field is null afterwards, so a second call fails on the
     * null reference.
     */
    public void stopAnimation()
    {
        tickTask.cancel();
        tickTask = null;
    }

    public void moveForever()
    {
        // The old task is cancelled first, because startMoving replaces the field without stopping
        // the task it held.
        stopMoving();
        startMoving(-1);
    }

    /**
     * A duration of -1 makes MoveTask run until it is cancelled. Any other value ends the run once
     * its elapsed counter reaches that number.
     */
    public void startMoving(long durationTicks)
    {
        // MoveTask adds offset to the owner's location on every run, so a null offset is replaced
        // by a zero vector before the task starts.
        if(offset == null) offset = new Vector(0, 0, 0);
        int interval = 2;

        moveTask = new MoveTask(this, durationTicks, this).runTaskTimerAsynchronously(Main.instance, 0L, interval);
    }

    public void stopMoving()
    {
        moveTask.cancel();
        moveTask = null;
    }

    /**
     * The angle is in radians and offset is the radius. For example, offset 2 and angle 0 give x +
     * 2 with z unchanged. The returned location faces back toward the center because its direction
     * is set to center minus the new point.
     */
    public Location locationAround(Location center, double offset, double angle)
    {
        double x = center.getX() + offset * Math.cos(angle);
        double z = center.getZ() + offset * Math.sin(angle);
        double y = center.getY();
        Location newLoc = new Location(center.getWorld(), x, y, z);
        newLoc.setDirection(center.toVector().clone().subtract(newLoc.toVector()));
        return newLoc;
    }
}
