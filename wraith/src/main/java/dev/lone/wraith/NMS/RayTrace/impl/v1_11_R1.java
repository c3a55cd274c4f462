/*
 * Implements IRayTrace against the v1_11_R1 server classes. The two entity checks unwrap the
 * Bukkit entity to its server handle. They turn its bounding box into a grown or shrunk block
 * range and pass it to checkBlockRange, which scans the range block by block; checkBlocks reaches
 * the same scan with positions the caller supplies. rayTraceBlocks converts both locations to
 * server vectors, asks the world for a block trace and returns only the hit point.
 */
package dev.lone.wraith.NMS.RayTrace.impl;

import dev.lone.wraith.NMS.RayTrace.RayTrace.EntityCollisionType;

import java.util.HashSet;

import net.minecraft.server.v1_11_R1.AxisAlignedBB;
import net.minecraft.server.v1_11_R1.Block;
import net.minecraft.server.v1_11_R1.BlockPosition;
import net.minecraft.server.v1_11_R1.Entity;
import net.minecraft.server.v1_11_R1.IBlockData;
import net.minecraft.server.v1_11_R1.Material;
import net.minecraft.server.v1_11_R1.MovingObjectPosition;
import net.minecraft.server.v1_11_R1.World;

import org.bukkit.Location;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.Nullable;

public class v1_11_R1 implements IRayTrace
{
    /**
     * Walks the inclusive range x first, then y, then z, and returns at the first non-air block
     * whose Block is in blockBlackList. Start must not exceed end on any axis, or the loops are
     * empty and NOTHING is returned. For example, (2,10,2) to (2,11,3) visits four positions.
     */
    public EntityCollisionType checkBlockRange(net.minecraft.server.v1_11_R1.Entity entity,
                                               BlockPosition start,
                                               BlockPosition end,
                                               HashSet blockBlackList)
    {
        IBlockData state;
        Block block;
        // Only the world is taken from the entity; where the entity stands does not affect the
        // scan.
        World world = entity.world;
        boolean airOnly = true;
        BlockPosition.PooledBlockPosition blockPos = BlockPosition.PooledBlockPosition.s();

        // If any chunk in the range is not loaded, nothing is read, airOnly stays true and the
        // result is NOTHING.
        if (world.areChunksLoadedBetween(start, end))
        {
            for (int x = start.getX(); x <= end.getX(); ++x)
            {
                for (int y = start.getY(); y <= end.getY(); ++y)
                {
                    for (int z = start.getZ(); z <= end.getZ(); ++z)
                    {
                        blockPos.f(x, y, z);
                        state = world.getType(blockPos);

                        // Air blocks skip the list lookup, so listing air in the set never yields
                        // MATCHED_BLOCK.
                        if (state.getMaterial() != Material.AIR)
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
        Entity entity = ((org.bukkit.craftbukkit.v1_11_R1.entity.CraftEntity) bukkitEntity).getHandle();
        AxisAlignedBB bb = entity.getBoundingBox();
        // Moving each edge 0.001 outward before flooring pulls a boundary-aligned edge into the
        // next block. A lower edge at 10.0 becomes 9.999, which is block 9.
        BlockPosition start = new BlockPosition(bb.a - 0.001, bb.b - 0.001, bb.c - 0.001);
        BlockPosition end = new BlockPosition(bb.d + 0.001, bb.e + 0.001, bb.f + 0.001);

        return checkBlockRange(entity, start, end, blockBlackList);
    }

    // Box shrunk slightly so only blocks inside the entity are included
    @Override
    public EntityCollisionType checkEntityInner(org.bukkit.entity.Entity bukkitEntity, HashSet blockBlackList)
    {
        Entity entity = ((org.bukkit.craftbukkit.v1_11_R1.entity.CraftEntity) bukkitEntity).getHandle();
        AxisAlignedBB bb = entity.getBoundingBox();
        // Moving each edge 0.001 inward keeps boundary-aligned edges in their own block. A lower
        // edge at 10.0 stays in block 10, and an upper edge at 12.0 becomes 11.999, which is block
        // 11.
        BlockPosition start = new BlockPosition(bb.a + 0.001, bb.b + 0.001, bb.c + 0.001);
        BlockPosition end = new BlockPosition(bb.d - 0.001, bb.e - 0.001, bb.f - 0.001);

        return checkBlockRange(entity, start, end, blockBlackList);
    }

    @Override
    @Nullable public Vector rayTraceBlocks(Location start, Location end, boolean colliderOnly)
    {
        // colliderOnly and its negation fill the first two flags, and the third is always false. A
        // miss comes back from the world as null.
        MovingObjectPosition rayTraceResult = ((org.bukkit.craftbukkit.v1_11_R1.CraftWorld) start.getWorld()).getHandle()
        .rayTrace(
        new net.minecraft.server.v1_11_R1.Vec3D(start.getX(), start.getY(), start.getZ()),
        new net.minecraft.server.v1_11_R1.Vec3D(end.getX(), end.getY(), end.getZ()),
        !colliderOnly, colliderOnly, false);

        // Only the hit position is copied out; the hit face and block are dropped.
        if (rayTraceResult == null) return null;
        return new Vector(rayTraceResult.pos.x, rayTraceResult.pos.y, rayTraceResult.pos.z);
    }

    @Override
    public EntityCollisionType checkBlocks(Object source, Object start, Object end, HashSet blockBlackList)
    {
        // Lets a caller scan any block range, with the entity used only for its world.
        return checkBlockRange((Entity) source, (BlockPosition) start, (BlockPosition) end, blockBlackList);
    }
}
