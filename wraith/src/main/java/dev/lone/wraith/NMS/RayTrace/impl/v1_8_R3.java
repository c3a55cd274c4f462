/*
 * Tests an entity's bounding box against the world's blocks and traces rays on this server build.
 * checkEntityCollision and checkEntityInner turn the box into two block corners, grown or shrunk
 * by 0.001, and call checkBlockCollision. checkBlocks reaches that method with untyped arguments.
 * The scan returns MATCHED_BLOCK, ANOTHER_BLOCK or NOTHING. rayTraceBlocks traces between two
 * Locations and gives the hit position or null.
 */
package dev.lone.wraith.NMS.RayTrace.impl;

import dev.lone.wraith.NMS.RayTrace.RayTrace.EntityCollisionType;

import java.util.HashSet;

import net.minecraft.server.v1_8_R3.AxisAlignedBB;
import net.minecraft.server.v1_8_R3.Block;
import net.minecraft.server.v1_8_R3.BlockPosition;
import net.minecraft.server.v1_8_R3.Entity;
import net.minecraft.server.v1_8_R3.IBlockData;
import net.minecraft.server.v1_8_R3.Material;
import net.minecraft.server.v1_8_R3.MovingObjectPosition;
import net.minecraft.server.v1_8_R3.Vec3D;
import net.minecraft.server.v1_8_R3.World;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_8_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftEntity;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class v1_8_R3 implements IRayTrace {

    /**
     * Visits every cell from nmsPos1 to nmsPos2 inclusive. The result is NOTHING when the chunks
     * between the corners are not all loaded, or when any min corner axis exceeds the max. Cells
     * whose material is AIR neither clear airOnly nor get tested. Any other block is looked up in
     * validBlocks by its Block object.
     */
    public EntityCollisionType checkBlockCollision(@NotNull Entity nmsEntity, @NotNull BlockPosition nmsPos1, @NotNull BlockPosition nmsPos2, @NotNull HashSet<Object> validBlocks) {
        boolean airOnly = true;
        World nmsWorld = nmsEntity.world;
        BlockPosition.MutableBlockPosition mutablePosition = new BlockPosition.MutableBlockPosition();

        if (nmsWorld.areChunksLoadedBetween(nmsPos1, nmsPos2)) {
            for (int x = nmsPos1.getX(); x <= nmsPos2.getX(); ++x) {
                for (int y = nmsPos1.getY(); y <= nmsPos2.getY(); ++y) {
                    for (int z = nmsPos1.getZ(); z <= nmsPos2.getZ(); ++z) {
                        mutablePosition.c(x, y, z);
                        IBlockData state = nmsWorld.getType(mutablePosition);
                        if (state.getBlock().getMaterial() != Material.AIR) {
                            airOnly = false;
                            Block nmsBlock = state.getBlock(); //nms
                            // The scan continues after a non-matching solid block, since a later
                            // cell may still be in the set.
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
        // Adding 0.001 outward includes neighbouring blocks the box touches. For example, a y
        // range of 64.0 to 65.8 gives 63.999 and 65.801, so blocks 63 to 65 are scanned.
        return checkBlockCollision(nmsEntity,
                new BlockPosition(boundingBox.a - 0.001D, boundingBox.b - 0.001D, boundingBox.c - 0.001D),
                new BlockPosition(boundingBox.d + 0.001D, boundingBox.e + 0.001D, boundingBox.f + 0.001D),
                validBlocks);
    }

    @Override
    public EntityCollisionType checkEntityInner(org.bukkit.entity.Entity entity, HashSet<Object> validBlocks) {
        Entity nmsEntity = ((CraftEntity) entity).getHandle();
        AxisAlignedBB boundingBox = nmsEntity.getBoundingBox();
        // Moving each side 0.001 inward drops touching neighbours. For example, a y range of 64.0
        // to 65.8 gives 64.001 and 65.799, so blocks 64 and 65 are scanned.
        return checkBlockCollision(nmsEntity,
                new BlockPosition(boundingBox.a + 0.001D, boundingBox.b + 0.001D, boundingBox.c + 0.001D),
                new BlockPosition(boundingBox.d - 0.001D, boundingBox.e - 0.001D, boundingBox.f - 0.001D),
                validBlocks);
    }

    @Override
    public @Nullable Vector rayTraceBlocks(Location start, Location end, boolean colliderOnly) {
        // Only start's world is used. colliderOnly is passed negated and then as is, so those two
        // arguments are always opposite.
        MovingObjectPosition result = ((CraftWorld) start.getWorld()).getHandle().rayTrace(
                new Vec3D(start.getX(), start.getY(), start.getZ()),
                new Vec3D(end.getX(), end.getY(), end.getZ()),
                !colliderOnly,
                colliderOnly,
                false
        );
        // A null trace result means no hit, and null is returned. Otherwise the Vector is built
        // from the a, b and c fields of result.pos.
        if (result == null) return null;
        return new Vector(result.pos.a, result.pos.b, result.pos.c);
    }


    @Override
    public EntityCollisionType checkBlocks(@Nullable Object nmsEntity, @NotNull Object nmsPos1, @NotNull Object nmsPos2, @NotNull HashSet<Object> validBlocks) {
        // Casts to this build's Entity and BlockPosition. Objects from another build throw
        // ClassCastException.
        return checkBlockCollision((Entity) nmsEntity, (BlockPosition) nmsPos1, (BlockPosition) nmsPos2, validBlocks);
    }
}
