/*
 * Answers player-state questions for the 1.8 server build by working on the server-side player
 * behind a Bukkit Player. isNearBoat reads the entity lists of the NMS chunk the player stands in
 * and returns true on the first boat within PlayerNMS.boatRange. isSwimming returns the handle's
 * k_() result and isInWater its inWater field. isOnGround and isOnWater grow the player's bounding
 * box, turn it into integer block ranges, return false unless every chunk in that range is loaded,
 * and then scan each block cell for a match. The class holds no fields, so calls are independent
 * of one another.
 */
package dev.lone.wraith.NMS.Player.impl;

import dev.lone.wraith.NMS.Player.PlayerNMS;

import net.minecraft.server.v1_8_R3.AxisAlignedBB;
import net.minecraft.server.v1_8_R3.Block;
import net.minecraft.server.v1_8_R3.BlockFluids;
import net.minecraft.server.v1_8_R3.BlockPosition;
import net.minecraft.server.v1_8_R3.Chunk;
import net.minecraft.server.v1_8_R3.Entity;
import net.minecraft.server.v1_8_R3.EntityBoat;
import net.minecraft.server.v1_8_R3.IBlockData;
import net.minecraft.server.v1_8_R3.Material;
import net.minecraft.server.v1_8_R3.MathHelper;

import org.bukkit.craftbukkit.v1_8_R3.CraftChunk;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class v1_8_R3 implements IPlayerImpl
{
    @Override
    public boolean isNearBoat(Player p)
    {
        CraftChunk chunk = (CraftChunk) p.getLocation().getChunk();
        if (!chunk.isLoaded()) return false;

        // The NMS chunk keeps its entities in an array of lists; every list is walked, so all
        // entities of this chunk, and none of any other chunk, are checked.
        Chunk c = chunk.getHandle();
        for (int i = 0; i < c.entitySlices.length; i++)
        {
            for (Entity e : c.entitySlices[ i ])
            {
                if (e instanceof EntityBoat)
                {
                    Vector vBoat = new Vector(e.locX, e.locY, e.locZ);
                    Vector vPlayer = p.getLocation().toVector();

                    // Boat position comes from the NMS fields locX, locY and locZ; a player at (0,
                    // 64, 0) and a boat at (3, 64, 4) are 5.0 apart, which counts when boatRange
                    // is at least 5 because the test is inclusive.
                    if (vBoat.distance(vPlayer) <= PlayerNMS.boatRange)
                        return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isSwimming(Player p)
    {
        return ((CraftPlayer) p).getHandle().k_();
    }

    @Override
    public boolean isInWater(Player p)
    {
        return ((CraftPlayer) p).getHandle().inWater;
    }

    @Override
    public boolean isOnGround(Player p)
    {
        Entity e = ((CraftPlayer) p).getHandle();
        AxisAlignedBB bb = e.getBoundingBox();
        // The box grows by 0.001 at each vertical end and by 0.1 on x and z, so the block under the
        // feet is reached.
        bb = bb.grow(0.1, 0.001D, 0.1);
        // Each max is floor(edge + 1.0), so the exclusive loop end still covers the cell holding
        // the edge: a box from y=64.0 to 65.8 grows to 63.999..65.801, giving minY=63 and maxY=66,
        // so rows 63 to 65 are visited, row 63 being the block under the feet.
        int minX = MathHelper.floor(bb.a);
        int maxX = MathHelper.floor(bb.d + 1.0D);
        int minY = MathHelper.floor(bb.b);
        int maxY = MathHelper.floor(bb.e + 1.0D);
        int minZ = MathHelper.floor(bb.c);
        int maxZ = MathHelper.floor(bb.f + 1.0D);
        // Returns false before any block lookup when the range touches a chunk that is not loaded.
        if (!e.world.areChunksLoadedBetween(new BlockPosition(minX, minY, minZ), new BlockPosition(maxX, maxY, maxZ), true)) return false;

        boolean onGround = false;
        BlockPosition.MutableBlockPosition mutableBlockPos = new BlockPosition.MutableBlockPosition();
        // Looks for any non-air, non-water block touching the slightly grown bounding box
        for (int x = minX; x < maxX; x++) {
            for (int y = minY; y < maxY; y++) {
                for (int z = minZ; z < maxZ; z++) {
                    mutableBlockPos.c(x, y, z);
                    Block block = e.world.getType(mutableBlockPos).getBlock();
                    // Since y stays below maxY on every pass, maxY >= y holds in the test that
                    // follows, so any block whose material is neither air nor water sets the flag.
                    if ((block.getMaterial() != Material.AIR) && (block.getMaterial() != Material.WATER))
                        if (maxY >= y + 1 - 1.0F) {
                            onGround = true;
                        }
                }
            }
        }
        return onGround;
    }

    @Override
    public boolean isOnWater(Player p)
    {
        Entity e = ((CraftPlayer) p).getHandle();
        AxisAlignedBB bb = e.getBoundingBox();
        // The box grows by 1.0 at each vertical end, so the water under the feet is reached.
        bb = bb.grow(-0.001D, 1.0D, -0.001D);
        Material material = Material.WATER;
        // Shrinking x and z by 0.001 keeps an edge that lies on a block boundary out of the next
        // column: a box from x=10.4 to 11.0 becomes 10.401..10.999, so maxX=floor(11.999)=11 and
        // only column 10 is scanned rather than 10 and 11.
        int minX = MathHelper.floor(bb.a);
        int maxX = MathHelper.floor(bb.d + 1.0D);
        // With the vertical growth of 1.0, feet at y=64.0 give minY=floor(63.0)=63, so the block
        // under the feet is the lowest row scanned.
        int minY = MathHelper.floor(bb.b);
        int maxY = MathHelper.floor(bb.e + 1.0D);
        int minZ = MathHelper.floor(bb.c);
        int maxZ = MathHelper.floor(bb.f + 1.0D);
        if (!e.world.areChunksLoadedBetween(new BlockPosition(minX, minY, minZ), new BlockPosition(maxX, maxY, maxZ), true)) return false;

        boolean onWater = false;
        BlockPosition.MutableBlockPosition mutableBlockPos = new BlockPosition.MutableBlockPosition();
        // Looks for full water blocks below the player
        for (int x = minX; x < maxX; x++) {
            for (int y = minY; y < maxY; y++) {
                for (int z = minZ; z < maxZ; z++) {
                    mutableBlockPos.c(x, y, z);
                    // The state is read once and serves both the material test and the LEVEL
                    // property lookup below.
                    IBlockData type = e.world.getType(mutableBlockPos);
                    if ((type.getBlock().getMaterial() == Material.WATER))
                    {
                        Block block = type.getBlock();
                        // f comes from the block's LEVEL property and never reaches 1.0; only the
                        // value of a full block, BlockFluids.b(0), counts.
                        float f = BlockFluids.b(((Integer) type.get(BlockFluids.LEVEL)).intValue());
                        if ((f == BlockFluids.b(0)))
                            if ((block.getMaterial() == material) &&
                                    (maxY >= y + 1 - f)) {
                                // The flag is never cleared and scanning continues after a match,
                                // so the result is true when at least one cell qualified.
                                onWater = true;
                            }
                    }
                }
            }
        }
        return onWater;
    }
}
