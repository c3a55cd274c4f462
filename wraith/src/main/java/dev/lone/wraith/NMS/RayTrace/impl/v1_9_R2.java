/*
 * Finds blocks inside or around an entity's bounding box and traces rays on this server build.
 * checkEntityCollision and checkEntityInner offset the box by 0.001 outward or inward and pass its
 * corners to checkBlockCollision. checkBlocks forwards untyped arguments to that scan. The scan
 * classifies the region as holding a listed block, only other blocks, or nothing. rayTraceBlocks
 * returns a trace's hit point, or null.
 */
package dev.lone.wraith.NMS.RayTrace.impl;

import dev.lone.wraith.NMS.RayTrace.RayTrace.EntityCollisionType;

import java.util.HashSet;

import net.minecraft.server.v1_9_R2.AxisAlignedBB;
import net.minecraft.server.v1_9_R2.Block;
import net.minecraft.server.v1_9_R2.BlockPosition;
import net.minecraft.server.v1_9_R2.Entity;
import net.minecraft.server.v1_9_R2.IBlockData;
import net.minecraft.server.v1_9_R2.Material;
import net.minecraft.server.v1_9_R2.MovingObjectPosition;
import net.minecraft.server.v1_9_R2.Vec3D;
import net.minecraft.server.v1_9_R2.World;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_9_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftEntity;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class v1_9_R2 implements IRayTrace {
    /**
     * The loops include both corners and need nmsPos1 to be at most nmsPos2 per axis; otherwise
     * nothing is read and NOTHING is returned. The same result follows when areChunksLoadedBetween
     * is false. The material check reads the state directly, so only non-AIR cells are looked up
     * in validBlocks.
     */
    public EntityCollisionType checkBlockCollision(@NotNull Entity nmsEntity, @NotNull BlockPosition nmsPos1, @NotNull BlockPosition nmsPos2, @NotNull HashSet<Object> validBlocks) {
        boolean airOnly = true;
        World nmsWorld = nmsEntity.world;
        BlockPosition.PooledBlockPosition mutablePosition = BlockPosition.PooledBlockPosition.s();

        if (nmsWorld.areChunksLoadedBetween(nmsPos1, nmsPos2)) {
            for (int x = nmsPos1.getX(); x <= nmsPos2.getX(); ++x) {
                for (int y = nmsPos1.getY(); y <= nmsPos2.getY(); ++y) {
                    for (int z = nmsPos1.getZ(); z <= nmsPos2.getZ(); ++z) {
                        mutablePosition.f(x, y, z);
                        IBlockData state = nmsWorld.getType(mutablePosition);
                        if (state.getMaterial() != Material.AIR) {
                            airOnly = false;
                            Block nmsBlock = state.getBlock(); //nms
                            // The set is matched against the Block object, so it must contain this
                            // build's Block instances for anything to match.
                            if (validBlocks.contains(nmsBlock))
                                return EntityCollisionType.MATCHED_BLOCK;
                        }
                    }
                }
            }
        }
        if (airOnly)
            return EntityCollisionType.NOTHING;
        else
            return EntityCollisionType.ANOTHER_BLOCK; //block is not matched, but it's not air
    }

    @Override
    public EntityCollisionType checkEntityCollision(org.bukkit.entity.Entity entity, HashSet<Object> validBlocks) {
        Entity nmsEntity = ((CraftEntity) entity).getHandle();
        AxisAlignedBB boundingBox = nmsEntity.getBoundingBox();
        // The outward 0.001 margin includes blocks the box only touches. For example, z from -1.0
        // to 0.0 gives -1.001 and 0.001, so blocks -2 through 0 are scanned.
        return checkBlockCollision(nmsEntity,
                new BlockPosition(boundingBox.a - 0.001D, boundingBox.b - 0.001D, boundingBox.c - 0.001D),
                new BlockPosition(boundingBox.d + 0.001D, boundingBox.e + 0.001D, boundingBox.f + 0.001D),
                validBlocks);
    }

    @Override
    public EntityCollisionType checkEntityInner(org.bukkit.entity.Entity entity, HashSet<Object> validBlocks) {
        Entity nmsEntity = ((CraftEntity) entity).getHandle();
        AxisAlignedBB boundingBox = nmsEntity.getBoundingBox();
        // The inward 0.001 margin excludes touched neighbours. For example, z from -1.0 to 0.0
        // gives -0.999 and -0.001, so only block -1 is scanned.
        return checkBlockCollision(nmsEntity,
                new BlockPosition(boundingBox.a + 0.001D, boundingBox.b + 0.001D, boundingBox.c + 0.001D),
                new BlockPosition(boundingBox.d - 0.001D, boundingBox.e - 0.001D, boundingBox.f - 0.001D),
                validBlocks);
    }

    @Override
    public @Nullable Vector rayTraceBlocks(Location start, Location end, boolean colliderOnly) {
        // The trace uses start's world only. The two flag arguments always take opposite values of
        // colliderOnly.
        MovingObjectPosition result = ((CraftWorld) start.getWorld()).getHandle().rayTrace(
                new Vec3D(start.getX(), start.getY(), start.getZ()),
                new Vec3D(end.getX(), end.getY(), end.getZ()),
                !colliderOnly,
                colliderOnly,
                false
        );
        // No trace result gives null. Otherwise the hit position's x, y and z become the returned
        // Vector.
        if (result == null) return null;
        return new Vector(result.pos.x, result.pos.y, result.pos.z);
    }

    @Override
    public EntityCollisionType checkBlocks(@Nullable Object nmsEntity, @NotNull Object nmsPos1, @NotNull Object nmsPos2, @NotNull HashSet<Object> validBlocks) {
        // Casts fail with ClassCastException unless the arguments are this build's Entity and
        // BlockPosition.
        return checkBlockCollision((Entity) nmsEntity, (BlockPosition) nmsPos1, (BlockPosition) nmsPos2, validBlocks);
    }
}
