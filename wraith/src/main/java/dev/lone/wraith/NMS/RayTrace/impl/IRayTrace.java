package dev.lone.wraith.NMS.RayTrace.impl;

import dev.lone.wraith.NMS.RayTrace.RayTrace.EntityCollisionType;

import java.util.HashSet;

import org.bukkit.Location;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.Nullable;

public interface IRayTrace
{
    EntityCollisionType checkEntityCollision(org.bukkit.entity.Entity source, HashSet<Object> blockBlackList);

    EntityCollisionType checkEntityInner(org.bukkit.entity.Entity source, HashSet<Object> blockBlackList);

    @Nullable Vector rayTraceBlocks(Location start, Location end, boolean colliderOnly);

    /**
     * Each implementation casts source, start and end to its own entity and block position types,
     * so any other type throws ClassCastException.
     */
    EntityCollisionType checkBlocks(Object source, Object start, Object end, HashSet<Object> blockBlackList);
}
