/*
 * Checks which blocks an entity's bounding box overlaps and traces rays through a world on this
 * server build. checkEntityCollision and checkEntityInner widen or narrow the entity's cz() box by
 * 0.001 and pass the two corners to checkBlockCollision. checkBlocks reaches the same scan with
 * untyped arguments. The scan reports a block found in validBlocks, only other blocks, or nothing.
 * rayTraceBlocks runs one world trace between two Locations and returns the hit point as a Bukkit
 * Vector, or null.
 */
package dev.lone.wraith.NMS.RayTrace.impl;

import dev.lone.wraith.NMS.RayTrace.RayTrace.EntityCollisionType;

import java.util.HashSet;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.RayTrace;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.state.IBlockData;
import net.minecraft.world.phys.AxisAlignedBB;
import net.minecraft.world.phys.MovingObjectPosition;
import net.minecraft.world.phys.MovingObjectPositionBlock;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftEntity;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class v1_19_R1 implements IRayTrace {
    /**
     * Corners are inclusive and must run min to max on each axis. If any axis of nmsPos1 exceeds
     * nmsPos2, or nmsWorld.a(nmsPos1, nmsPos2) is false, no cell is read and the result is
     * NOTHING. The first cell whose Block object is in validBlocks returns at once, so the set
     * must hold this build's Block instances.
     */
    public EntityCollisionType checkBlockCollision(@NotNull Entity nmsEntity, @NotNull BlockPosition nmsPos1, @NotNull BlockPosition nmsPos2, @NotNull HashSet<Object> validBlocks) {
        boolean airOnly = true;
        World nmsWorld = nmsEntity.s;
        BlockPosition.MutableBlockPosition mutablePosition = new BlockPosition.MutableBlockPosition();

        if (nmsWorld.a(nmsPos1, nmsPos2)) {
            for (int x = nmsPos1.u(); x <= nmsPos2.u(); ++x) {
                for (int y = nmsPos1.v(); y <= nmsPos2.v(); ++y) {
                    for (int z = nmsPos1.w(); z <= nmsPos2.w(); ++z) {
                        mutablePosition.d(x, y, z);
                        IBlockData state = nmsWorld.a_(mutablePosition);
                        // States whose h() is true never clear airOnly and are never matched.
                        if (!state.h()) {
                            airOnly = false;
                            net.minecraft.world.level.block.Block nmsBlock = state.b(); //nms
                            // A block that is not in the set does not stop the scan, because a
                            // later cell may still match.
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
        net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity) entity).getHandle();
        AxisAlignedBB boundingBox = nmsEntity.cz();
        // Widening each side by 0.001 before the double corners become block positions pulls in
        // blocks the entity only touches. For example, x from 2.0 to 3.0 gives 1.999 and 3.001, so
        // blocks 1 through 3 are scanned.
        return checkBlockCollision(nmsEntity,
                new BlockPosition(boundingBox.a - 0.001D, boundingBox.b - 0.001D, boundingBox.c - 0.001D),
                new BlockPosition(boundingBox.d + 0.001D, boundingBox.e + 0.001D, boundingBox.f + 0.001D),
                validBlocks);
    }

    @Override
    public EntityCollisionType checkEntityInner(org.bukkit.entity.Entity entity, HashSet<Object> validBlocks) {
        net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity) entity).getHandle();
        AxisAlignedBB boundingBox = nmsEntity.cz();
        // Narrowing by 0.001 leaves out blocks the box only touches. For example, x from 2.0 to
        // 3.0 gives 2.001 and 2.999, so only block 2 is scanned.
        return checkBlockCollision(nmsEntity,
                new BlockPosition(boundingBox.a + 0.001D, boundingBox.b + 0.001D, boundingBox.c + 0.001D),
                new BlockPosition(boundingBox.d - 0.001D, boundingBox.e - 0.001D, boundingBox.f - 0.001D),
                validBlocks);
    }

    @Override
    public @Nullable Vector rayTraceBlocks(Location start, Location end, boolean colliderOnly) {
        // The trace runs in start's world, and end only supplies the end coordinates. colliderOnly
        // picks BlockCollisionOption a over b.
        MovingObjectPositionBlock result = ((CraftWorld) start.getWorld()).getHandle().a(
                new RayTrace(
                        new Vec3D(start.getX(), start.getY(), start.getZ()),
                        new Vec3D(end.getX(), end.getY(), end.getZ()),
                        colliderOnly ? RayTrace.BlockCollisionOption.a : RayTrace.BlockCollisionOption.b,
                        RayTrace.FluidCollisionOption.c, null
                )
        );
        // Returns null when result.c() is EnumMovingObjectType.a. Otherwise the c, d and e fields
        // of e() become the Vector's x, y and z.
        if (result.c() == MovingObjectPosition.EnumMovingObjectType.a) return null;
        return new Vector(result.e().c, result.e().d, result.e().e);
    }

    @Override
    public EntityCollisionType checkBlocks(@Nullable Object nmsEntity, @NotNull Object nmsPos1, @NotNull Object nmsPos2, @NotNull HashSet<Object> validBlocks) {
        // The casts throw ClassCastException unless the arguments are this build's Entity and
        // BlockPosition.
        return checkBlockCollision((net.minecraft.world.entity.Entity) nmsEntity, (BlockPosition) nmsPos1, (BlockPosition) nmsPos2, validBlocks);
    }
}
