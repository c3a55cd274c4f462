/*
 * Implements IRayTrace against the v1_14_R1 server classes. The two entity checks unwrap the
 * Bukkit entity and turn its bounding box into a grown or shrunk block range for checkBlockRange,
 * which scans it block by block; checkBlocks reaches the same scan with caller-supplied positions.
 * rayTraceBlocks builds a server trace request from the two locations, then maps a MISS result to
 * null and any hit to its position.
 */
package dev.lone.wraith.NMS.RayTrace.impl;

import dev.lone.wraith.NMS.RayTrace.RayTrace.EntityCollisionType;

import java.util.HashSet;

import net.minecraft.server.v1_14_R1.AxisAlignedBB;
import net.minecraft.server.v1_14_R1.Block;
import net.minecraft.server.v1_14_R1.BlockPosition;
import net.minecraft.server.v1_14_R1.Entity;
import net.minecraft.server.v1_14_R1.IBlockData;
import net.minecraft.server.v1_14_R1.MovingObjectPosition;
import net.minecraft.server.v1_14_R1.MovingObjectPositionBlock;
import net.minecraft.server.v1_14_R1.RayTrace;
import net.minecraft.server.v1_14_R1.World;

import org.bukkit.Location;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.Nullable;

public class v1_14_R1 implements IRayTrace
{
    /**
     * Walks the inclusive range x first, then y, then z, and returns at the first non-air block
     * whose Block is in blockBlackList. Start must not exceed end on any axis, or the loops run
     * zero times and the result is NOTHING. For example, (3,70,3) to (3,71,4) visits four
     * positions.
     */
    public EntityCollisionType checkBlockRange(net.minecraft.server.v1_14_R1.Entity entity,
                                               BlockPosition start,
                                               BlockPosition end,
                                               HashSet blockBlackList)
    {
        IBlockData state;
        Block block;
        // The entity only lends its world to the scan.
        World world = entity.world;
        boolean airOnly = true;
        // A new mutable position is made per call and moved to each coordinate in turn.
        BlockPosition.MutableBlockPosition blockPos = new net.minecraft.server.v1_14_R1.BlockPosition.MutableBlockPosition();

        // If any chunk in the range is not loaded, no block is read and NOTHING is returned.
        if (world.areChunksLoadedBetween(start, end))
        {
            for (int x = start.getX(); x <= end.getX(); ++x)
            {
                for (int y = start.getY(); y <= end.getY(); ++y)
                {
                    for (int z = start.getZ(); z <= end.getZ(); ++z)
                    {
                        blockPos.d(x, y, z);
                        state = world.getType(blockPos);

                        // Air blocks skip the list lookup, so an air entry in the set never gives
                        // MATCHED_BLOCK.
                        if (!state.isAir())
                        {
                            airOnly = false;

                            block = state.getBlock();
                            if (blockBlackList.contains(block))
                            {
                                return EntityCollisionType.MATCHED_BLOCK;
                            }
                        }
                    }
                }
            }
        }

        // Reached only when no listed block was found: NOTHING if all positions were air,
        // otherwise ANOTHER_BLOCK.
        if (airOnly) return EntityCollisionType.NOTHING;
        return EntityCollisionType.ANOTHER_BLOCK;
    }

    // Box grown slightly so blocks touching the entity are included
    @Override
    public EntityCollisionType checkEntityCollision(org.bukkit.entity.Entity bukkitEntity, HashSet blockBlackList)
    {
        Entity entity = ((org.bukkit.craftbukkit.v1_14_R1.entity.CraftEntity) bukkitEntity).getHandle();
        AxisAlignedBB bb = entity.getBoundingBox();
        // Each minimum drops and each maximum rises by 0.001 before flooring. A box from 70.0 to
        // 72.0 therefore covers blocks 69 through 72.
        BlockPosition start = new BlockPosition(bb.minX - 0.001, bb.minY - 0.001, bb.minZ - 0.001);
        BlockPosition end = new BlockPosition(bb.maxX + 0.001, bb.maxY + 0.001, bb.maxZ + 0.001);

        return checkBlockRange(entity, start, end, blockBlackList);
    }

    // Box shrunk slightly so only blocks inside the entity are included
    @Override
    public EntityCollisionType checkEntityInner(org.bukkit.entity.Entity bukkitEntity, HashSet blockBlackList)
    {
        Entity entity = ((org.bukkit.craftbukkit.v1_14_R1.entity.CraftEntity) bukkitEntity).getHandle();
        AxisAlignedBB bb = entity.getBoundingBox();
        // Each minimum rises and each maximum drops by 0.001 before flooring. A box from 70.0 to
        // 72.0 therefore covers only blocks 70 and 71.
        BlockPosition start = new BlockPosition(bb.minX + 0.001, bb.minY + 0.001, bb.minZ + 0.001);
        BlockPosition end = new BlockPosition(bb.maxX - 0.001, bb.maxY - 0.001, bb.maxZ - 0.001);

        return checkBlockRange(entity, start, end, blockBlackList);
    }

    @Override
    @Nullable public Vector rayTraceBlocks(Location start, Location end, boolean colliderOnly)
    {
        // RayTrace here is the imported server request class, not the wrapper class whose
        // EntityCollisionType this class returns. colliderOnly picks COLLIDER or OUTLINE block
        // shapes, and fluids are always ANY.
        MovingObjectPositionBlock rayTraceResult = ((org.bukkit.craftbukkit.v1_14_R1.CraftWorld) start.getWorld()).getHandle()
        .rayTrace(
        new RayTrace(
        new net.minecraft.server.v1_14_R1.Vec3D(start.getX(), start.getY(), start.getZ()),
        new net.minecraft.server.v1_14_R1.Vec3D(end.getX(), end.getY(), end.getZ()),
        colliderOnly ? RayTrace.BlockCollisionOption.COLLIDER : RayTrace.BlockCollisionOption.OUTLINE,
        RayTrace.FluidCollisionOption.ANY,
        null
        )
        );

        // The trace returns a result object rather than null, so a MISS type is mapped to null
        // here to keep callers' null check meaningful.
        if (rayTraceResult.getType() == MovingObjectPosition.EnumMovingObjectType.MISS) return null;
        return new Vector(rayTraceResult.getPos().getX(), rayTraceResult.getPos().getY(), rayTraceResult.getPos().getZ());
    }

    @Override public EntityCollisionType checkBlocks(Object source, Object start, Object end, HashSet blockBlackList)
    {
        // Lets a caller scan any block range, with the entity used only for its world.
        return checkBlockRange((Entity) source, (BlockPosition) start, (BlockPosition) end, blockBlackList);
    }
}
