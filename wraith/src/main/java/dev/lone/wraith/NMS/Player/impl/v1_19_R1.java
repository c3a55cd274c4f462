/*
 * Answers player-state questions for one server build by working on the server-side player handle
 * behind a Bukkit Player. isNearBoat uses only the Bukkit entity API, walking the entities of the
 * chunk the player occupies and returning true for the first boat within PlayerNMS.boatRange.
 * isSwimming and isInWater return values taken straight from the handle. isOnGround and isOnWater
 * both take an adjusted box from the handle, convert its edges to integer block ranges, return
 * false if a check over that range fails, and otherwise visit each cell and set a flag on a match.
 * With no fields, the methods hold no state between calls.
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
import net.minecraft.world.level.material.FluidType;
import net.minecraft.world.level.material.Material;
import net.minecraft.world.phys.AxisAlignedBB;

import org.bukkit.craftbukkit.v1_19_R1.CraftChunk;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class v1_19_R1 implements IPlayerImpl
{
    @Override
    public boolean isNearBoat(Player p)
    {
        // Only entities in the player's own chunk are examined, so a boat in a neighbouring chunk
        // is not found even inside boatRange; an unloaded chunk makes the method return false
        // immediately.
        CraftChunk chunk = (CraftChunk) p.getLocation().getChunk();
        if (!chunk.isLoaded()) return false;

        for (Entity e : chunk.getEntities())
        {
            if (e.getType() == EntityType.BOAT)
            {
                Vector vBoat = new Vector(e.getLocation().getX(), e.getLocation().getY(), e.getLocation().getZ());
                Vector vPlayer = p.getLocation().toVector();

                // Distance is compared inclusively: player at (0, 64, 0) and boat at (3, 64, 4)
                // give 5.0, which passes when boatRange is at least 5, and the method returns on
                // that first match.
                if (vBoat.distance(vPlayer) <= PlayerNMS.boatRange)
                    return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSwimming(Player p)
    {
        EntityPlayer entity = ((CraftPlayer)p).getHandle();
        return entity.b_();
    }

    @Override
    public boolean isInWater(Player p)
    {
        EntityPlayer entity = ((CraftPlayer)p).getHandle();
        return entity.T;
    }

    @Override
    public boolean isOnGround(Player p)
    {
        EntityPlayer e = ((CraftPlayer) p).getHandle();
        AxisAlignedBB bb = e.cz();
        bb = bb.c(0.1, -0.001, 0.1);

        int minX = MathHelper.b(bb.a);
        int maxX = MathHelper.e(bb.d);
        int minY = MathHelper.b(bb.b);
        int maxY = MathHelper.e(bb.e);
        int minZ = MathHelper.b(bb.c);
        int maxZ = MathHelper.e(bb.f);

        // When this call over the six bounds returns false, the method returns false without
        // looking at any block.
        if (!e.s.a(minX, minY, minZ, maxX, maxY, maxZ)) return false;

        // The loops are half-open, from each min up to but excluding its max, so a max not above
        // its min means no cell is visited and the result is false; the flag is never reset and
        // scanning goes on after a match.
        boolean onGround = false;
        BlockPosition.MutableBlockPosition mutableBlockPos = new BlockPosition.MutableBlockPosition();

        // Looks for any non-air, non-water block touching the slightly grown bounding box
        for(int x = minX; x < maxX; ++x) {
            for(int y = minY; y < maxY; ++y) {
                for(int z = minZ; z < maxZ; ++z) {
                    mutableBlockPos.d(x, y, z);
                    // The mutable position is re-aimed at each cell and read here, so a single
                    // object serves the whole scan.
                    IBlockData state = e.s.a_(mutableBlockPos);

                    if (!state.h() && state.d() != Material.j) {
                        if (y + 1.0F >= bb.b) {
                            onGround = true;
                        }
                    }
                }
            }
        }
        return onGround;
    }

    @Override
    public boolean isOnWater(Player p)
    {
        // This tag is the only one each cell's fluid is tested against, and a height is requested
        // only for fluids that pass it.
        TagKey<FluidType> tag = TagsFluid.a;
        EntityPlayer e = ((CraftPlayer) p).getHandle();
        AxisAlignedBB bb = e.cz();
        bb = bb.c(-0.001, -1.0, -0.001);

        int minX = MathHelper.b(bb.a);
        int maxX = MathHelper.e(bb.d);
        int minY = MathHelper.b(bb.b);
        int maxY = MathHelper.e(bb.e);
        int minZ = MathHelper.b(bb.c);
        int maxZ = MathHelper.e(bb.f);

        if (!e.s.a(minX, minY, minZ, maxX, maxY, maxZ)) return false;

        boolean onWater = false;
        BlockPosition.MutableBlockPosition mutableBlockPos = new BlockPosition.MutableBlockPosition();

        // Looks for full water source blocks below the player
        for(int x = minX; x < maxX; ++x) {
            for(int y = minY; y < maxY; ++y) {
                for(int z = minZ; z < maxZ; ++z) {
                    mutableBlockPos.d(x, y, z);
                    Fluid fluid = e.s.b_(mutableBlockPos);

                    if (fluid.a(tag)) {
                        float height = fluid.a(e.s, mutableBlockPos);

                        // Only a height of exactly 1.0 counts; any other value is ignored.
                        if (height == 1.0f)
                        {
                            // With height fixed at 1.0, this is the same top-of-cell test as in
                            // isOnGround.
                            if (y + height >= bb.b) {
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
