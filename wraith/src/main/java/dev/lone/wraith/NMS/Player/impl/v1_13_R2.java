/*
 * Answers player-state questions for a server built on the v1_13_R2 NMS and CraftBukkit classes:
 * whether a boat is close, whether the player swims or is in water, and whether it stands on solid
 * ground or above full-height water. Each method casts its Bukkit argument to a Craft type, so a
 * Player that is not a CraftPlayer causes a ClassCastException. The class keeps no fields, so the
 * calls are independent and can be made in any order. isOnGround and isOnWater follow one pattern:
 * grow the player's bounding box, convert it to integer block bounds, return false when that area
 * is not loaded, and otherwise test every block cell in it.
 */
package dev.lone.wraith.NMS.Player.impl;

import dev.lone.wraith.NMS.Player.PlayerNMS;

import net.minecraft.server.v1_13_R2.AxisAlignedBB;
import net.minecraft.server.v1_13_R2.BlockPosition;
import net.minecraft.server.v1_13_R2.Chunk;
import net.minecraft.server.v1_13_R2.Entity;
import net.minecraft.server.v1_13_R2.EntityBoat;
import net.minecraft.server.v1_13_R2.EntityPlayer;
import net.minecraft.server.v1_13_R2.Fluid;
import net.minecraft.server.v1_13_R2.IBlockData;
import net.minecraft.server.v1_13_R2.Tag;
import net.minecraft.server.v1_13_R2.TagsFluid;

import org.bukkit.craftbukkit.v1_13_R2.CraftChunk;
import org.bukkit.craftbukkit.v1_13_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

import java.util.Iterator;

public class v1_13_R2 implements IPlayerImpl
{
    @Override
    public boolean isNearBoat(Player player)
    {
        // Only the chunk holding the player is searched, so a boat just over the chunk border is
        // not found even when it lies within PlayerNMS.boatRange. An unloaded chunk gives false at
        // once.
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
                    // Compares the straight-line distance from the boat to the player, and the
                    // bound is inclusive: if boatRange were 3, a boat exactly 3.0 blocks away
                    // would count. The first match ends the search.
                    if (new Vector(entity.locX, entity.locY, entity.locZ).distance(player.getLocation().toVector()) <= PlayerNMS.boatRange)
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
        // Returns the entity's inWater field directly, without the block scan that isOnWater does.
        return ((CraftPlayer) player).getHandle().inWater;
    }

    @Override
    public boolean isOnGround(Player player)
    {
        final EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        AxisAlignedBB boundingBox = nmsPlayer.getBoundingBox();

        // Widens the box by 0.1 on each horizontal side and adds 0.001 to its top and bottom, so
        // the block under the feet is scanned. Example: minX 10.05 becomes 9.95, so column 9 is
        // scanned as well as column 10.
        boundingBox = boundingBox.grow(0.1D, 0.001D, 0.1D);

        // Lower bounds are floored, and each loop below stops before its max, so every max is an
        // exclusive bound.
        int minX = net.minecraft.server.v1_13_R2.MathHelper.floor(boundingBox.minX);
        int maxX = net.minecraft.server.v1_13_R2.MathHelper.f(boundingBox.maxX);
        int minY = net.minecraft.server.v1_13_R2.MathHelper.floor(boundingBox.minY);
        int maxY = net.minecraft.server.v1_13_R2.MathHelper.f(boundingBox.maxY);
        int minZ = net.minecraft.server.v1_13_R2.MathHelper.floor(boundingBox.minZ);
        int maxZ = net.minecraft.server.v1_13_R2.MathHelper.f(boundingBox.maxZ);

        // Returns false before any block is read when the scanned area is not loaded.
        if (!nmsPlayer.world.isAreaLoaded(minX, minY, minZ, maxX, maxY, maxZ, false))
        {
            return false;
        }

        // The loops never stop early, but onGround only ever turns from false to true, so the
        // result is the same as stopping at the first hit.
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
                    // Since y never drops below floor(minY), y + 1 is always above minY, so this
                    // height test passes for every scanned cell and only the air and water checks
                    // decide. A solid block beside the player within the 0.1 margin counts too.
                    // Example: feet at 64.0 give minY 63.999 and layer 63, and 63 + 1 = 64 >=
                    // 63.999.
                    if (!state.isAir() && state.getMaterial() != net.minecraft.server.v1_13_R2.Material.WATER &&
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

        // Trims 0.001 from each horizontal side and adds a full block to the top and the bottom,
        // so the layer under the feet is scanned. Example: feet at 64.0 give minY 63.0, so layer
        // 63 is scanned.
        boundingBox = boundingBox.grow(-0.001D, 1.0D, -0.001D);

        int minX = net.minecraft.server.v1_13_R2.MathHelper.floor(boundingBox.minX);
        int maxX = net.minecraft.server.v1_13_R2.MathHelper.f(boundingBox.maxX);
        int minY = net.minecraft.server.v1_13_R2.MathHelper.floor(boundingBox.minY);
        int maxY = net.minecraft.server.v1_13_R2.MathHelper.f(boundingBox.maxY);
        int minZ = net.minecraft.server.v1_13_R2.MathHelper.floor(boundingBox.minZ);
        int maxZ = net.minecraft.server.v1_13_R2.MathHelper.f(boundingBox.maxZ);

        if (!nmsPlayer.world.isAreaLoaded(minX, minY, minZ, maxX, maxY, maxZ, false))
        {
            return false;
        }

        boolean onWater = false;
        // One MutableBlockPosition is passed to every lookup, rather than a new position for each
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
                        // Worked case for the test below: feet at 64.95 give minY 63.95 and layer
                        // 63, where 63 + 8/9 is about 63.889 and falls short. Only water in a
                        // higher layer can then set onWater.
                        float h = state.getHeight();
                        // The height never reaches 1 here. Only water of full height, 8/9, counts.
                        // Any lower height is ignored.
                        if (h == 8 / 9F && (float) y + h >= boundingBox.minY)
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
