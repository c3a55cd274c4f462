/*
 * Checks a player's surroundings on a server built on the v1_15_R1 NMS and CraftBukkit classes: a
 * boat within range, swimming, being in water, standing on solid ground, and being above
 * full-height water. Every method casts the Bukkit argument to its Craft type, so passing a Player
 * that is not a CraftPlayer throws a ClassCastException. The class holds no state, so call order
 * does not matter. The ground and water checks share one path: grow the bounding box, turn it into
 * integer block bounds, return false if the area is not loaded, and otherwise test all cells.
 */
package dev.lone.wraith.NMS.Player.impl;

import dev.lone.wraith.NMS.Player.PlayerNMS;

import net.minecraft.server.v1_15_R1.AxisAlignedBB;
import net.minecraft.server.v1_15_R1.BlockPosition;
import net.minecraft.server.v1_15_R1.Chunk;
import net.minecraft.server.v1_15_R1.Entity;
import net.minecraft.server.v1_15_R1.EntityBoat;
import net.minecraft.server.v1_15_R1.EntityPlayer;
import net.minecraft.server.v1_15_R1.Fluid;
import net.minecraft.server.v1_15_R1.IBlockData;
import net.minecraft.server.v1_15_R1.Material;
import net.minecraft.server.v1_15_R1.Tag;
import net.minecraft.server.v1_15_R1.TagsFluid;

import org.bukkit.craftbukkit.v1_15_R1.CraftChunk;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

import java.util.Iterator;

public class v1_15_R1 implements IPlayerImpl
{
    @Override
    public boolean isNearBoat(Player player)
    {
        // Only entities stored in the player's current chunk are examined, so a boat across a
        // chunk border is missed even inside PlayerNMS.boatRange. An unloaded chunk means false.
        CraftChunk craftChunk = (CraftChunk) player.getLocation().getChunk();
        if (!craftChunk.isLoaded())
        {
            return false;
        } else {
            Chunk nmsChunk = craftChunk.getHandle();
            for (int i = 0; i < nmsChunk.entitySlices.length; i++)
            {
                Iterator<Entity> iterator = nmsChunk.entitySlices[i].iterator();
                while (iterator.hasNext())
                {
                    Entity entity = iterator.next();
                    if (!(entity instanceof EntityBoat))
                    {
                        continue;
                    }
                    // The boat's position comes from its locX(), locY() and locZ() accessors. The
                    // straight-line distance is compared inclusively: with a range of 2, a boat
                    // exactly 2.0 blocks away counts. The first match returns.
                    if (new Vector(entity.locX(), entity.locY(), entity.locZ()).distance(player.getLocation().toVector()) <= PlayerNMS.boatRange)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }



    @Override
    public boolean isSwimming(Player player)
    {
        return ((CraftPlayer) player).getHandle().isSwimming();
    }

    @Override
    public boolean isInWater(Player player)
    {
        // Reads the entity's inWater field as it stands, with no block scan of its own.
        return ((CraftPlayer) player).getHandle().inWater;
    }

    @Override
    public boolean isOnGround(Player player)
    {
        final EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        AxisAlignedBB boundingBox = nmsPlayer.getBoundingBox();

        // Adds 0.1 to each horizontal side and 0.001 to top and bottom, so the block under the feet
        // is included. Example: minX 10.05 becomes 9.95, so column 9 is included.
        boundingBox = boundingBox.grow(0.1D, 0.001D, 0.1D);

        // Minimum bounds are floored, and each loop runs while below its max, so the maxima are
        // exclusive.
        int minX = net.minecraft.server.v1_15_R1.MathHelper.floor(boundingBox.minX);
        int maxX = net.minecraft.server.v1_15_R1.MathHelper.f(boundingBox.maxX);
        int minY = net.minecraft.server.v1_15_R1.MathHelper.floor(boundingBox.minY);
        int maxY = net.minecraft.server.v1_15_R1.MathHelper.f(boundingBox.maxY);
        int minZ = net.minecraft.server.v1_15_R1.MathHelper.floor(boundingBox.minZ);
        int maxZ = net.minecraft.server.v1_15_R1.MathHelper.f(boundingBox.maxZ);

        // Returns false before looking up any block if the scanned area is not loaded.
        if (!nmsPlayer.world.isAreaLoaded(minX, minY, minZ, maxX, maxY, maxZ))
        {
            return false;
        }

        // Nothing breaks out of the loops, but onGround only moves from false to true, so the
        // result equals stopping at the first hit.
        boolean onGround = false;
        BlockPosition.MutableBlockPosition mutableBlockPos = new BlockPosition.MutableBlockPosition();

        for (int x = minX; x < maxX; ++x)
        {
            for (int y = minY; y < maxY; ++y)
            {
                for (int z = minZ; z < maxZ; ++z)
                {
                    mutableBlockPos.d(x, y, z);
                    IBlockData state = nmsPlayer.world.getType(mutableBlockPos);
                    // Because y starts at floor(minY), y + 1 is always greater than minY, so the
                    // height test passes for each cell and the air and water checks decide alone.
                    // A solid block at the player's side within the 0.1 margin also counts.
                    // Example: feet at 80.0 give minY 79.999 and layer 79, and 79 + 1 = 80 >=
                    // 79.999.
                    if (!state.isAir() && state.getMaterial() != Material.WATER &&
                            (float) y + 1.0F >= boundingBox.minY)
                    {
                        onGround = true;
                    }
                }
            }
        }
        return onGround;
    }

    @Override
    public boolean isOnWater(Player player)
    {
        final Tag fluidTag = TagsFluid.WATER;
        final EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        AxisAlignedBB boundingBox = nmsPlayer.getBoundingBox();

        // Removes 0.001 from each horizontal side and adds 1.0 to the top and the bottom, so the
        // layer under the feet is tested for water. Example: feet at 80.0 give minY 79.0 and layer
        // 79.
        boundingBox = boundingBox.grow(-0.001D, 1.0D, -0.001D);

        int minX = net.minecraft.server.v1_15_R1.MathHelper.floor(boundingBox.minX);
        int maxX = net.minecraft.server.v1_15_R1.MathHelper.f(boundingBox.maxX);
        int minY = net.minecraft.server.v1_15_R1.MathHelper.floor(boundingBox.minY);
        int maxY = net.minecraft.server.v1_15_R1.MathHelper.f(boundingBox.maxY);
        int minZ = net.minecraft.server.v1_15_R1.MathHelper.floor(boundingBox.minZ);
        int maxZ = net.minecraft.server.v1_15_R1.MathHelper.f(boundingBox.maxZ);

        if (!nmsPlayer.world.isAreaLoaded(minX, minY, minZ, maxX, maxY, maxZ))
        {
            return false;
        }

        boolean onWater = false;
        // The same MutableBlockPosition is used for every lookup, rather than allocating one per
        // cell.
        BlockPosition.MutableBlockPosition mutableBlockPos = new BlockPosition.MutableBlockPosition();

        for (int x = minX; x < maxX; ++x)
        {
            for (int y = minY; y < maxY; ++y)
            {
                for (int z = minZ; z < maxZ; ++z)
                {
                    mutableBlockPos.d(x, y, z);
                    Fluid state = nmsPlayer.world.getFluid(mutableBlockPos);
                    if (state.a(fluidTag))
                    {
                        float h = state.getHeight(nmsPlayer.world, mutableBlockPos);
                        // Water below a height of exactly 1 is ignored. For h = 1 the second
                        // condition is true in each scanned layer, since y is never below
                        // floor(minY), so any such cell sets onWater.
                        if (h == 1 && (float) y + h >= boundingBox.minY)
                        {
                            onWater = true;
                        }
                    }
                }
            }
        }
        return onWater;
    }

}
