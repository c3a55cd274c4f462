/*
 * Implements the IPlayerImpl checks for one server version by reading the player's server entity
 * and its world. isNearBoat looks for a boat among the entities of the player's chunk, within
 * PlayerNMS.boatRange, and isInWater returns the entity's inWater field. isOnGround and isOnWater
 * each grow the bounding box, derive an integer block range from it, give false when any chunk in
 * the range is unloaded, and otherwise walk every block in the range, answering true if at least
 * one qualifies.
 */
package dev.lone.wraith.NMS.Player.impl;

import dev.lone.wraith.NMS.Player.PlayerNMS;

import net.minecraft.server.v1_11_R1.AxisAlignedBB;
import net.minecraft.server.v1_11_R1.BlockFluids;
import net.minecraft.server.v1_11_R1.BlockPosition;
import net.minecraft.server.v1_11_R1.Entity;
import net.minecraft.server.v1_11_R1.EntityBoat;
import net.minecraft.server.v1_11_R1.IBlockData;
import net.minecraft.server.v1_11_R1.Material;
import net.minecraft.server.v1_11_R1.MathHelper;

import org.bukkit.craftbukkit.v1_11_R1.CraftChunk;
import org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class v1_11_R1 implements IPlayerImpl
{
    @Override
    public boolean isNearBoat(org.bukkit.entity.Player player)
    {
        // The search covers only the one chunk that holds the player's location; a boat across a
        // chunk border is missed even when it is close.
        CraftChunk c = (CraftChunk) player.getLocation().getChunk();
        if (!c.isLoaded())
            return false;
        
        net.minecraft.server.v1_11_R1.Chunk chunk = c.getHandle();
        for (int i = 0; i < chunk.entitySlices.length; i++)
        {
            for (Object innerObj : chunk.entitySlices[i])
            {
                Entity e = (Entity) innerObj;
                if (!(e instanceof EntityBoat))
                    continue;
    
                Vector v = new Vector(e.locX, e.locY, e.locZ);
                // Measured in three dimensions between the boat's stored position and the
                // player's. Example: 1 north, 2 up and 2 east gives exactly 3.0, which still
                // counts because the test is inclusive.
                if (v.distance(player.getLocation().toVector()) <= PlayerNMS.boatRange)
                    return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSwimming(Player player)
    {
        return ((CraftPlayer) player).getHandle().m_();
    }

    @Override
    public boolean isInWater(Player player)
    {
        return ((CraftPlayer) player).getHandle().inWater;
    }

    @Override
    public boolean isOnGround(Player player)
    {
        Entity entity = ((CraftPlayer) player).getHandle();

        // Each vertical face moves out by 0.001, so the block under the feet is sampled, and each
        // horizontal side moves out by 0.1.
        AxisAlignedBB boundingBox = entity.getBoundingBox().grow(0.1D, 0.001D, 0.1D);
        
        int minX = MathHelper.floor(boundingBox.a);
        int maxX = MathHelper.f(boundingBox.d);
        // Example: a box bottom at y 70.0 becomes 69.999 after growing and floors to 69, which
        // brings the block the player stands on into the scan.
        int minY = MathHelper.floor(boundingBox.b);
        int maxY = MathHelper.f(boundingBox.e);
        int minZ = MathHelper.floor(boundingBox.c);
        int maxZ = MathHelper.f(boundingBox.f);
        
        // When the range reaches an unloaded chunk the method answers false without looking at any
        // block.
        if (!entity.world.areChunksLoadedBetween(new BlockPosition(minX, minY, minZ), new BlockPosition(maxX, maxY, maxZ), true))
        {
            return false;
            
        } else {
    
            boolean onGround = false;
            BlockPosition.PooledBlockPosition pooledBlockPos = BlockPosition.PooledBlockPosition.s();
    
            for (int x = minX; x < maxX; ++x) {
                for (int y = minY; y < maxY; ++y) {
                    for (int z = minZ; z < maxZ; ++z) {
                        pooledBlockPos.f(x, y, z);
                        IBlockData state = entity.world.getType(pooledBlockPos);
                        
                        // Every material other than air and water is treated as ground, whether
                        // solid or not.
                        if (state.getMaterial() != Material.AIR && state.getMaterial() != Material.WATER) {
                            // Subtracting 1.0F from y + 1 leaves y, which is always below maxY in
                            // this loop, so each non-air, non-water block sets onGround.
                            if ((double)maxY >= y + 1 - 1.0F)
                                onGround = true;
                        }
                    }
                }
            }
    
            // No early exit: the whole range is walked, and a single match is enough for true.
            return onGround;
        }
    }
    
    @Override
    public boolean isOnWater(Player player)
    {
        Entity entity = ((CraftPlayer) player).getHandle();
    
        // Each vertical face moves out by 1, so the water under the feet is sampled, and each
        // horizontal side moves in by 0.001.
        AxisAlignedBB boundingBox = entity.getBoundingBox().grow(-0.001D, 1, -0.001D);
        Material material = Material.WATER;
        
        int minX = MathHelper.floor(boundingBox.a);
        int maxX = MathHelper.f(boundingBox.d);
        int minY = MathHelper.floor(boundingBox.b);
        int maxY = MathHelper.f(boundingBox.e);
        int minZ = MathHelper.floor(boundingBox.c);
        int maxZ = MathHelper.f(boundingBox.f);
        
        if (!entity.world.areChunksLoadedBetween(new BlockPosition(minX, minY, minZ), new BlockPosition(maxX, maxY, maxZ), true))
        {
            return false;
            
        } else {
    
            boolean onWater = false;
            BlockPosition.PooledBlockPosition pooledBlockPos = BlockPosition.PooledBlockPosition.s();
    
            // Example: a bottom at y 70.0 grown by 1 becomes 69.0, so minY is 69 and the layer
            // right under the feet is scanned for water.
            for (int x = minX; x < maxX; ++x) {
                for (int y = minY; y < maxY; ++y) {
                    for (int z = minZ; z < maxZ; ++z) {
                        pooledBlockPos.f(x, y, z);
                        IBlockData state = entity.world.getType(pooledBlockPos);
                        // Only water counts, and only blocks whose BlockFluids.e value for the
                        // LEVEL property is that of a full block, BlockFluids.e(0). It never
                        // reaches 1.
                        if (state.getMaterial() == Material.WATER)
                        {
                            float f1 = BlockFluids.e((Integer) state.get(BlockFluids.LEVEL));
                            if (f1 == BlockFluids.e(0) && state.getMaterial() == material)
                            {
                                // Because y is below maxY, maxY is at least y + 1, so any f1 that
                                // is zero or more passes.
                                if ((double) maxY >= (double) y + 1 - f1) {
                                    onWater = true;
                                }
                            }
                        }
                    }
                }
            }
    
            return onWater;
        }
        
    }
}
