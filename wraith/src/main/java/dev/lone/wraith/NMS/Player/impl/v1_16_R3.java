/*
 * Evaluates player conditions for a server built on the v1_16_R3 NMS and CraftBukkit classes: a
 * nearby boat, swimming, being in water, contact with solid ground, and being above full-height
 * water. Each method casts the Bukkit object to a Craft type, so a non-CraftPlayer Player produces
 * a ClassCastException. There are no fields, so the methods run independently and in any order.
 * Ground and water checks both grow the bounding box, floor it into integer block bounds, return
 * false when isAreaLoaded rejects the area, and then inspect every cell. The boat check iterates
 * the entity lists of the player's chunk.
 */
package dev.lone.wraith.NMS.Player.impl;

import dev.lone.wraith.NMS.Player.PlayerNMS;

import net.minecraft.server.v1_16_R3.AxisAlignedBB;
import net.minecraft.server.v1_16_R3.BlockPosition;
import net.minecraft.server.v1_16_R3.Chunk;
import net.minecraft.server.v1_16_R3.Entity;
import net.minecraft.server.v1_16_R3.EntityBoat;
import net.minecraft.server.v1_16_R3.EntityPlayer;
import net.minecraft.server.v1_16_R3.Fluid;
import net.minecraft.server.v1_16_R3.IBlockData;
import net.minecraft.server.v1_16_R3.Material;
import net.minecraft.server.v1_16_R3.Tag;
import net.minecraft.server.v1_16_R3.TagsFluid;

import org.bukkit.craftbukkit.v1_16_R3.CraftChunk;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

import java.util.Iterator;

public class v1_16_R3 implements IPlayerImpl
{
    @Override
    public boolean isNearBoat(Player player)
    {
        // The search is limited to the chunk containing the player, so a boat just past the chunk
        // edge is not found even within PlayerNMS.boatRange. If that chunk is unloaded the answer
        // is false.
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
                    // The distance test is inclusive: if boatRange were 6, a boat exactly 6.0
                    // blocks away would qualify. The loop returns on the first qualifying boat.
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
        // Returns the entity's inWater field unchanged, and no blocks are consulted.
        return ((CraftPlayer) player).getHandle().inWater;
    }

    @Override
    public boolean isOnGround(Player player)
    {
        final EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        AxisAlignedBB boundingBox = nmsPlayer.getBoundingBox();

        // Pushes each horizontal side out by 0.1 and top and bottom out by 0.001, bringing the
        // block under the feet into the scan. Example: maxX 20.95 becomes 21.05, bringing column
        // 21 in.
        boundingBox = boundingBox.grow(0.1D, 0.001D, 0.1D);

        // Lower bounds are floored, and the loops stop before each max, so the maxima are
        // exclusive limits.
        int minX = net.minecraft.server.v1_16_R3.MathHelper.floor(boundingBox.minX);
        int maxX = net.minecraft.server.v1_16_R3.MathHelper.f(boundingBox.maxX);
        int minY = net.minecraft.server.v1_16_R3.MathHelper.floor(boundingBox.minY);
        int maxY = net.minecraft.server.v1_16_R3.MathHelper.f(boundingBox.maxY);
        int minZ = net.minecraft.server.v1_16_R3.MathHelper.floor(boundingBox.minZ);
        int maxZ = net.minecraft.server.v1_16_R3.MathHelper.f(boundingBox.maxZ);

        // No block is read if the area is not loaded; the method just gives false.
        if (!nmsPlayer.world.isAreaLoaded(minX, minY, minZ, maxX, maxY, maxZ))
        {
            return false;
        }

        // The scan runs to the end even after a hit, but onGround only flips to true, so the
        // result is unaffected.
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
                    // With y never below floor(minY), y + 1 always exceeds minY, so the height
                    // test holds for every cell and the air and water checks settle the result. A
                    // solid block beside the player within the 0.1 margin counts as ground too.
                    // Example: feet at 90.0 give minY 89.999 and layer 89, and 89 + 1 = 90 >=
                    // 89.999.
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
        final Tag.e fluidTag = TagsFluid.WATER;
        final EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        AxisAlignedBB boundingBox = nmsPlayer.getBoundingBox();

        // Narrows the box by 0.001 on each horizontal side and stretches it one block up and down,
        // so the layer beneath the feet is searched for water. Example: feet at 90.0 give minY
        // 89.0 and layer 89.
        boundingBox = boundingBox.grow(-0.001D, 1.0D, -0.001D);

        int minX = net.minecraft.server.v1_16_R3.MathHelper.floor(boundingBox.minX);
        int maxX = net.minecraft.server.v1_16_R3.MathHelper.f(boundingBox.maxX);
        int minY = net.minecraft.server.v1_16_R3.MathHelper.floor(boundingBox.minY);
        int maxY = net.minecraft.server.v1_16_R3.MathHelper.f(boundingBox.maxY);
        int minZ = net.minecraft.server.v1_16_R3.MathHelper.floor(boundingBox.minZ);
        int maxZ = net.minecraft.server.v1_16_R3.MathHelper.f(boundingBox.maxZ);

        if (!nmsPlayer.world.isAreaLoaded(minX, minY, minZ, maxX, maxY, maxZ))
        {
            return false;
        }

        boolean onWater = false;
        // One MutableBlockPosition is shared by all the lookups, instead of one per cell.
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
                        // Only water whose height is exactly 1 is accepted. With h = 1 the second
                        // test passes in each scanned layer, because y is at least floor(minY), so
                        // any such cell sets onWater.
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
