package dev.lone.wraith.NMS.Player.impl;

import dev.lone.wraith.NMS.Player.PlayerNMS;

import net.minecraft.server.v1_10_R1.AxisAlignedBB;
import net.minecraft.server.v1_10_R1.BlockFluids;
import net.minecraft.server.v1_10_R1.BlockPosition;
import net.minecraft.server.v1_10_R1.Entity;
import net.minecraft.server.v1_10_R1.EntityBoat;
import net.minecraft.server.v1_10_R1.IBlockData;
import net.minecraft.server.v1_10_R1.Material;
import net.minecraft.server.v1_10_R1.MathHelper;

import org.bukkit.craftbukkit.v1_10_R1.CraftChunk;
import org.bukkit.craftbukkit.v1_10_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Player state checks written against the v1_10_R1 server internals.
 */
public class v1_10_R1 implements IPlayerImpl
{
    @Override
    public boolean isNearBoat(org.bukkit.entity.Player player)
    {
        // Only entities in the player's own chunk are scanned, so a boat within range just across
        // a chunk border is not found.
        CraftChunk c = (CraftChunk) player.getLocation().getChunk();
        // An unloaded chunk returns false without scanning.
        if (!c.isLoaded())
            return false;
        
        net.minecraft.server.v1_10_R1.Chunk chunk = c.getHandle();
        for (int i = 0; i < chunk.entitySlices.length; i++)
        {
            for (Object innerObj : chunk.entitySlices[i])
            {
                Entity e = (Entity) innerObj;
                if (!(e instanceof EntityBoat))
                    continue;
    
                // Straight-line distance from the boat's position to the player's location,
                // compared inclusively with boatRange.
                Vector v = new Vector(e.locX, e.locY, e.locZ);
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
        AxisAlignedBB axisalignedbb = entity.getBoundingBox().grow(0.1D, 0.001D, 0.1D);
        
        int i = MathHelper.floor(axisalignedbb.a);
        int j = MathHelper.f(axisalignedbb.d);
        int k = MathHelper.floor(axisalignedbb.b);
        int l = MathHelper.f(axisalignedbb.e);
        int i1 = MathHelper.floor(axisalignedbb.c);
        int j1 = MathHelper.f(axisalignedbb.f);
        
        // If the sampled range is not fully loaded, the player counts as not on ground.
        if (!entity.world.areChunksLoadedBetween(new BlockPosition(i, k, i1), new BlockPosition(j, l, j1), true))
        {
            return false;
            
        } else {
    
            boolean flag = false;
            // One pooled position is reused for every block lookup inside the loops.
            BlockPosition.PooledBlockPosition blockposition_pooledblockposition = BlockPosition.PooledBlockPosition.s();
    
            for (int l1 = i; l1 < j; ++l1) {
                for (int i2 = k; i2 < l; ++i2) {
                    for (int j2 = i1; j2 < j1; ++j2) {
                        blockposition_pooledblockposition.f(l1, i2, j2);
                        IBlockData iblockdata = entity.world.getType(blockposition_pooledblockposition);
                        
                        // Any block in the sampled range whose material is neither air nor water
                        // makes the result true. Water alone never counts as ground.
                        if (iblockdata.getMaterial() != Material.AIR && iblockdata.getMaterial() != Material.WATER) {
                            if ((double)l >= i2 + 1 - 1.0F)
                                flag = true;
                        }
                    }
                }
            }
    
            return flag;
        }
    }
    
    @Override
    public boolean isOnWater(Player player)
    {
        Entity entity = ((CraftPlayer) player).getHandle();
    
        // Each vertical face moves out by 1, so the water under the feet is sampled, and each
        // horizontal side moves in by 0.001.
        AxisAlignedBB axisalignedbb = entity.getBoundingBox().grow(-0.001D, 1, -0.001D);
        Material material = Material.WATER;
        
        int i = MathHelper.floor(axisalignedbb.a);
        int j = MathHelper.f(axisalignedbb.d);
        int k = MathHelper.floor(axisalignedbb.b);
        int l = MathHelper.f(axisalignedbb.e);
        int i1 = MathHelper.floor(axisalignedbb.c);
        int j1 = MathHelper.f(axisalignedbb.f);
        
        // If the sampled range is not fully loaded, the player counts as not on water.
        if (!entity.world.areChunksLoadedBetween(new BlockPosition(i, k, i1), new BlockPosition(j, l, j1), true))
        {
            return false;
            
        } else {
    
            boolean flag = false;
            BlockPosition.PooledBlockPosition blockposition_pooledblockposition = BlockPosition.PooledBlockPosition.s();
    
            for (int l1 = i; l1 < j; ++l1) {
                for (int i2 = k; i2 < l; ++i2) {
                    for (int j2 = i1; j2 < j1; ++j2) {
                        blockposition_pooledblockposition.f(l1, i2, j2);
                        IBlockData iblockdata = entity.world.getType(blockposition_pooledblockposition);
                        // Only water counts, and only blocks whose BlockFluids.e value for the
                        // LEVEL property is that of a full block, BlockFluids.e(0). It never
                        // reaches 1.
                        if (iblockdata.getMaterial() == Material.WATER)
                        {
                            float f1 = BlockFluids.e((Integer) iblockdata.get(BlockFluids.LEVEL));
                            if (f1 == BlockFluids.e(0) && iblockdata.getMaterial() == material)
                            {
                                if ((double) l >= (double) i2 + 1 - f1) {
                                    flag = true;
                                }
                            }
                        }
                    }
                }
            }
    
            return flag;
        }
        
    }
}
