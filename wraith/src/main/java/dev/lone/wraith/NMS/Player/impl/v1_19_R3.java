/*
 * Reports a Bukkit Player's movement state through the server player behind CraftPlayer. isOnBoat
 * scans the player's chunk for boats within PlayerNMS.boatRange, while isSwimming and isOnGround
 * pass on z_() and field ah. isOnBlock and isInFluid both turn a box derived from cD() into
 * integer cell ranges. They return false unless nmsPlayer.H.a accepts the range, then report
 * whether any cell in it passes their own test.
 */
package dev.lone.wraith.NMS.Player.impl;

import dev.lone.wraith.NMS.Player.PlayerNMS;

import net.minecraft.core.BlockPosition;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagsFluid;
import net.minecraft.util.MathHelper;
import net.minecraft.world.level.block.state.IBlockData;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Material;
import net.minecraft.world.phys.AxisAlignedBB;

import org.bukkit.Chunk;
import org.bukkit.craftbukkit.v1_19_R3.CraftChunk;
import org.bukkit.craftbukkit.v1_19_R3.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class v1_19_R3 implements IPlayerImpl
{
    @Override
    public boolean isOnBoat(Player player)
    {
        Chunk chunk = player.getLocation().getChunk();
        // Nothing is scanned for an unloaded chunk. Otherwise only the entities of the player's
        // current chunk are checked.
        if(!((CraftChunk) chunk).isLoaded())
            return false;

        for(Entity entity : chunk.getEntities())
        {
            if(entity.getType() == EntityType.BOAT)
            {
                Vector vBoat = new Vector(entity.getLocation().getX(), entity.getLocation().getY(), entity.getLocation().getZ());
                Vector vPlayer = player.getLocation().toVector();

                // The distance is Euclidean and the limit inclusive. A boat at (0, 70, 0) and a
                // player at (0, 70, 2) are 2.0 apart, a match when boatRange is at least 2.0. The
                // first match ends the loop.
                if (vBoat.distance(vPlayer) <= PlayerNMS.boatRange)
                    return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSwimming(Player player)
    {
        // The cast to CraftPlayer throws ClassCastException for any other Player implementation.
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        return nmsPlayer.z_();
    }

    @Override
    public boolean isOnGround(Player player)
    {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        return nmsPlayer.ah;
    }

    @Override
    public boolean isOnBlock(Player player)
    {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        // box.b, the value read after c(0.1D, -0.001D, 0.1D), is also the threshold in the
        // per-cell test below.
        AxisAlignedBB box = nmsPlayer.cD().c(0.1D, -0.001D, 0.1D);

        // MathHelper.a gives the minimums and MathHelper.c the maximums, and the loops exclude
        // each maximum. For example, minY 64 and maxY 66 visit y = 64 and y = 65.
        int minX = MathHelper.a(box.a);
        int maxX = MathHelper.c(box.d);
        int minY = MathHelper.a(box.b);
        int maxY = MathHelper.c(box.e);
        int minZ = MathHelper.a(box.c);
        int maxZ = MathHelper.c(box.f);

        // If nmsPlayer.H.a rejects the cell range, the method returns false without reading any
        // cell.
        if (!nmsPlayer.H.a(minX, minY, minZ, maxX, maxY, maxZ))
        {
            return false;
        }

        boolean onGround = false;
        BlockPosition.MutableBlockPosition mutablePos = new BlockPosition.MutableBlockPosition();

        // No break is taken, so every cell is visited. The flag ends true if any cell passed and
        // stays false when a range is empty.
        for(int x = minX; x < maxX; ++x)
        {
            for(int y = minY; y < maxY; ++y)
            {
                for(int z = minZ; z < maxZ; ++z)
                {
                    mutablePos.d(x, y, z);
                    IBlockData state = nmsPlayer.H.a_(mutablePos);

                    // A cell passes when h() is false, d() differs from Material.j, and y + 1.0F
                    // reaches box.b. For example, y = 10 and box.b = 10.9 give 11.0 >= 10.9, which
                    // passes.
                    if (!state.h() && state.d() != Material.j && y + 1.0F >= box.b)
                    {
                        onGround = true;
                    }
                }
            }
        }
        return onGround;
    }

    @Override
    public boolean isInFluid(Player player)
    {
        TagKey tagKey = TagsFluid.a;
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        // The c arguments (-0.001D, -1D, -0.001D) differ from those in isOnBlock.
        AxisAlignedBB box = nmsPlayer.cD().c(-0.001D, -1D, -0.001D);

        int minX = MathHelper.a(box.a);
        int maxX = MathHelper.c(box.d);
        int minY = MathHelper.a(box.b);
        int maxY = MathHelper.c(box.e);
        int minZ = MathHelper.a(box.c);
        int maxZ = MathHelper.c(box.f);

        // Same early false as isOnBlock when nmsPlayer.H.a rejects the range.
        if (!nmsPlayer.H.a(minX, minY, minZ, maxX, maxY, maxZ))
        {
            return false;
        }

        boolean onWater = false;
        BlockPosition.MutableBlockPosition mutablePos = new BlockPosition.MutableBlockPosition();

        for(int x = minX; x < maxX; ++x)
        {
            for(int y = minY; y < maxY; ++y)
            {
                for(int z = minZ; z < maxZ; ++z)
                {
                    mutablePos.d(x, y, z);

                    Fluid fluid = nmsPlayer.H.b_(mutablePos);

                    // The height lookup runs only for fluids where a(tagKey) holds, tagKey being
                    // TagsFluid.a.
                    if (fluid.a(tagKey))
                    {
                        float height = fluid.a(nmsPlayer.H, mutablePos);
                        // The exact float comparison admits only a height of 1.0F. With y = 20 and
                        // box.b = 20.4, the sum 21.0 >= 20.4 sets the flag.
                        if (height == 1.0F && y + height >= box.b)
                            onWater = true;
                    }
                }
            }
        }
        return onWater;
    }
}
