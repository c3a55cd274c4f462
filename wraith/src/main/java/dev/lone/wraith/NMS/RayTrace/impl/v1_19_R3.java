/*
 * Implements IRayTrace by reading block states across an inclusive integer cuboid and by tracing a
 * segment between two Bukkit locations. Both box checks take the entity's bounding box and shift
 * each bound by 0.001 outward or inward. They pass the values through MathHelper.a and hand the
 * resulting corners to the typed checkBlocksBetween, which the Object overload also reaches by
 * casting. rayTraceBlocks needs no entity and returns a hit point or null.
 */
package dev.lone.wraith.NMS.RayTrace.impl;

import dev.lone.wraith.NMS.RayTrace.RayTrace.EntityCollisionType;

import java.util.HashSet;

import net.minecraft.core.BlockPosition;
import net.minecraft.util.MathHelper;
import net.minecraft.world.level.RayTrace;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.state.IBlockData;
import net.minecraft.world.phys.AxisAlignedBB;
import net.minecraft.world.phys.MovingObjectPosition;
import net.minecraft.world.phys.MovingObjectPositionBlock;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R3.entity.CraftEntity;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.Nullable;

    public class v1_19_R3 implements IRayTrace
    {
        /**
         * Lets callers without NMS types reach the scan; an argument of the wrong type fails with
         * ClassCastException.
         */
        @Override
        public EntityCollisionType checkBlocksBetween(Object entity,
                                                      Object from,
                                                      Object to,
                                                      HashSet hashedBlockExceptions)
        {
            return checkBlocksBetween((net.minecraft.world.entity.Entity) entity, (BlockPosition) from, (BlockPosition) to,
                    hashedBlockExceptions);
        }

        public EntityCollisionType checkBlocksBetween(net.minecraft.world.entity.Entity entity,
                                                      net.minecraft.core.BlockPosition from,
                                                      net.minecraft.core.BlockPosition to,
                                                      HashSet hashedBlockExceptions)
        {
            boolean airOnly = true;
            // Cells are read from the world held in the entity's field H, so the entity decides
            // which world is scanned.
            World world = entity.H;
            BlockPosition.MutableBlockPosition blockPos = new BlockPosition.MutableBlockPosition();
            // If world.a(from, to) is false, the loops are skipped and NOTHING is returned.
            if (world.a(from, to))
            {
                // Bounds are inclusive: corners (5, 64, 5) and (5, 65, 6) visit 4 cells, and an
                // axis whose from value exceeds its to value runs zero iterations.
                for (int x = from.u(); x <= to.u(); ++x)
                {
                    for (int y = from.v(); y <= to.v(); ++y)
                    {
                        for (int z = from.w(); z <= to.w(); ++z)
                        {
                            // The same mutable position is reused for every cell, with the loop
                            // coordinates passed to d before each read.
                            blockPos.d(x, y, z);
                            IBlockData blockState = world.a_(blockPos);
                            if (!blockState.h())
                            {
                                airOnly = false;
                                // A state failing h() clears airOnly; it ends the scan with
                                // MATCHED_BLOCK only when its b() value is in the set, so the
                                // first match wins and later cells are never read.
                                if (!hashedBlockExceptions.contains(blockState.b()))
                                    continue;
                                return EntityCollisionType.MATCHED_BLOCK;
                            }
                        }
                    }
                }
            }
            // ANOTHER_BLOCK means at least one cell failed h() and none matched; NOTHING means no
            // visited cell failed h().
            return airOnly ? EntityCollisionType.NOTHING : EntityCollisionType.ANOTHER_BLOCK;
        }

        @Override
        public EntityCollisionType checkExpandedBox(org.bukkit.entity.Entity entity, HashSet hashedBlockExceptions)
        {
            net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity) entity).getHandle();
            // Example: a = 3.0 becomes 2.999 and d = 3.6 becomes 3.601 before MathHelper.a, so
            // every input lies 0.001 outside the cD() box.
            AxisAlignedBB boundingBox = nmsEntity.cD();
            BlockPosition from = new BlockPosition(MathHelper.a(boundingBox.a - 0.001), MathHelper.a(boundingBox.b - 0.001),
                    MathHelper.a(boundingBox.c - 0.001));
            BlockPosition to = new BlockPosition(MathHelper.a(boundingBox.d + 0.001), MathHelper.a(boundingBox.e + 0.001),
                    MathHelper.a(boundingBox.f + 0.001));
            return checkBlocksBetween(nmsEntity, from, to, hashedBlockExceptions);
        }

        @Override
        public EntityCollisionType checkShrunkBox(org.bukkit.entity.Entity entity, HashSet hashedBlockExceptions)
        {
            net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity) entity).getHandle();
            // With the inward shift, a = 3.0 gives 3.001 and d = 3.6 gives 3.599. A side thinner
            // than 0.002 reverses those values, and crossed corners make the scan return NOTHING.
            AxisAlignedBB boundingBox = nmsEntity.cD();
            BlockPosition from = new BlockPosition(MathHelper.a(boundingBox.a + 0.001), MathHelper.a(boundingBox.b + 0.001),
                    MathHelper.a(boundingBox.c + 0.001));
            BlockPosition to = new BlockPosition(MathHelper.a(boundingBox.d - 0.001), MathHelper.a(boundingBox.e - 0.001),
                    MathHelper.a(boundingBox.f - 0.001));
            return checkBlocksBetween(nmsEntity, from, to, hashedBlockExceptions);
        }

        /**
         * Only from's world is used. A result whose c() is type a maps to null; otherwise the
         * Vector copies the c, d and e fields of e(). Fluid option c is passed on every call.
         */
        @Override
        public @Nullable Vector rayTraceBlocks(Location from, Location to, boolean colliderOnly)
        {
            World world = ((CraftWorld) from.getWorld()).getHandle();
            // No entity is passed to the context. colliderOnly selects collision option a
            // when true and b when false.
            RayTrace context = new RayTrace(new Vec3D(from.getX(), from.getY(), from.getZ()),
                    new Vec3D(to.getX(), to.getY(), to.getZ()),
                    colliderOnly ? RayTrace.BlockCollisionOption.a : RayTrace.BlockCollisionOption.b,
                    RayTrace.FluidCollisionOption.c,
                    null);
            MovingObjectPositionBlock hitResult = world.a(context);
            if (hitResult.c() == MovingObjectPosition.EnumMovingObjectType.a)
                return null;
            return new Vector(hitResult.e().c, hitResult.e().d, hitResult.e().e);
        }
    }
