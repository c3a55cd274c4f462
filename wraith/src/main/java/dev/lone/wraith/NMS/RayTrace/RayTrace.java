/*
 * Static entry point for block ray traces and entity block-overlap checks. Every public method
 * forwards to one IRayTrace implementation that Nms supplies once and a lazily created single
 * instance holds. A direction trace becomes a start-to-end trace by projecting the start along its
 * facing.
 */
package dev.lone.wraith.NMS.RayTrace;

import dev.lone.wraith.NMS.Blocks.Blocks;
import dev.lone.wraith.NMS.Nms;
import dev.lone.wraith.NMS.RayTrace.impl.IRayTrace;

import java.util.HashSet;

import org.bukkit.Location;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.Nullable;

public class RayTrace
{
    /**
     * Result of a block scan: NOTHING when only air was seen, MATCHED_BLOCK when a listed block
     * was found, ANOTHER_BLOCK when only unlisted non-air blocks were found.
     */
    public enum EntityCollisionType
    {
        NOTHING, MATCHED_BLOCK, ANOTHER_BLOCK
    }

    private static RayTrace instance;
    private IRayTrace impl;

    /**
     * Built on the first static call and reused afterwards, so the implementation lookup runs
     * once.
     */
    private static RayTrace getInstance()
    {
        if (instance == null)
            instance = new RayTrace();
        return instance;
    }

    RayTrace()
    {
        impl = (IRayTrace) Nms.getImplementation(IRayTrace.class, this);
    }

    @Nullable
    public static Vector rayTraceBetween(Location start, Location end)
    {
        return rayTraceBetween(start, end, true);
    }

    @Nullable
    public static Vector rayTraceBetween(Location start, Location end, boolean colliderOnly)
    {
        return getInstance().impl.rayTraceBlocks(start, end, colliderOnly);
    }

    @Nullable
    public static Vector rayTraceDirection(Location start, double distance)
    {
        return rayTraceDirection(start, distance, true);
    }

    @Nullable
    public static Vector rayTraceDirection(Location start, double distance, boolean colliderOnly)
    {
        // Cloned so that adding the offset leaves the caller's start unchanged. For example, start
        // (0,64,0) facing +Z with distance 5 gives end (0,64,5).
        Location end = start.clone();

        end.add(start.getDirection().normalize().multiply(distance));

        return rayTraceBetween(start, end, colliderOnly);
    }

    public static EntityCollisionType checkEntityCollision(org.bukkit.entity.Entity playerSource,
                                                                    HashSet blockBlackList)
    {
        return getInstance().impl.checkEntityCollision(playerSource, blockBlackList);
    }

    public static EntityCollisionType checkEntityInner(org.bukkit.entity.Entity playerSource)
    {
        // Uses the shared entityInnerBlocks set as the block list.
        return getInstance().impl.checkEntityInner(playerSource, Blocks.entityInnerBlocks);
    }
}
