/*
 * Answers player-state questions for the 1.9 server build by working on the server-side player
 * behind a Bukkit Player. isNearBoat walks the entity lists of the NMS chunk the player occupies
 * and returns true for the first boat within PlayerNMS.boatRange. isSwimming returns the handle's
 * n_() result and isInWater its inWater field. isOnGround and isOnWater grow the player's bounding
 * box, derive integer block ranges from it, return false unless every chunk in that range is
 * loaded, and then scan every block cell for a match. With no fields, the methods keep no state
 * between calls.
 */
package dev.lone.wraith.NMS.Player.impl;

import dev.lone.wraith.NMS.Player.PlayerNMS;

import net.minecraft.server.v1_9_R2.AxisAlignedBB;
import net.minecraft.server.v1_9_R2.BlockFluids;
import net.minecraft.server.v1_9_R2.BlockPosition;
import net.minecraft.server.v1_9_R2.Chunk;
import net.minecraft.server.v1_9_R2.Entity;
import net.minecraft.server.v1_9_R2.EntityBoat;
import net.minecraft.server.v1_9_R2.IBlockData;
import net.minecraft.server.v1_9_R2.Material;
import net.minecraft.server.v1_9_R2.MathHelper;

import org.bukkit.craftbukkit.v1_9_R2.CraftChunk;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class v1_9_R2 implements IPlayerImpl
{
    @Override
    public boolean isNearBoat(Player p)
    {
        CraftChunk chunk = (CraftChunk) p.getLocation().getChunk();
        if (!chunk.isLoaded()) return false;

        // Every entity list of the NMS chunk is walked, so all entities of the player's chunk are
        // checked but none from neighbouring chunks.
        Chunk c = chunk.getHandle();
        for (int i = 0; i < c.entitySlices.length; i++)
        {
            for (Entity e : c.entitySlices[ i ])
            {
                if (e instanceof EntityBoat)
                {
                    Vector vBoat = new Vector(e.locX, e.locY, e.locZ);
                    Vector vPlayer = p.getLocation().toVector();

                    // Inclusive distance test on the NMS locX, locY and locZ fields: player at (0,
                    // 64, 0) and boat at (3, 64, 4) are 5.0 apart, passing whenever boatRange is
                    // at least 5.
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
        return ((CraftPlayer) p).getHandle().n_();
    }

    @Override
    public boolean isInWater(Player p)
    {
        return ((CraftPlayer) p).getHandle().inWater;
    }

    @Override
    public boolean isOnGround(Player p)
    {
        Entity e = ((CraftPlayer)p).getHandle();
        AxisAlignedBB bb = e.getBoundingBox();
        // The box grows by 0.001 at each vertical end and by 0.1 on x and z, so the block under the
        // feet is reached.
        bb = bb.grow(0.1, 0.001D, 0.1);
        // Feet at y=64.0 sit at 63.999 after growing, so minY=floor(63.999)=63 and the row under
        // the feet is included in the scan.
        int minX = MathHelper.floor(bb.a);
        int maxX = MathHelper.f(bb.d);
        int minY = MathHelper.floor(bb.b);
        int maxY = MathHelper.f(bb.e);
        int minZ = MathHelper.floor(bb.c);
        int maxZ = MathHelper.f(bb.f);
        // Returns false without reading any block when the range reaches into a chunk that is not
        // loaded.
        if (!e.world.areChunksLoadedBetween(new BlockPosition(minX, minY, minZ), new BlockPosition(maxX, maxY, maxZ), true)) return false;

        boolean onGround = false;
        // The single position object obtained here is passed to every getType call after f(x, y,
        // z) is applied with the loop coordinates.
        BlockPosition.PooledBlockPosition pooledBlockPos = BlockPosition.PooledBlockPosition.s();
        // Looks for any non-air, non-water block touching the slightly grown bounding box
        for (int x = minX; x < maxX; x++) {
            for (int y = minY; y < maxY; y++) {
                for (int z = minZ; z < maxZ; z++) {
                    pooledBlockPos.f(x, y, z);
                    IBlockData type = e.world.getType(pooledBlockPos);
                    // Material is read straight from the block state; because y is always below
                    // maxY inside the loop, maxY >= y holds in the next test, so any block neither
                    // air nor water sets the flag.
                    if ((type.getMaterial() != Material.AIR) && (type.getMaterial() != Material.WATER))
                        if (maxY >= y + 1 - 1.0F) {
                            onGround = true;
                        }
                }
            }
        }
        // The flag is only ever set and the loops run to the end, so true means at least one cell
        // matched.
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
        // The vertical growth of 1.0 puts feet at y=64.0 down to 63.0, so minY=63 and the block
        // under the feet is the lowest row scanned.
        int minX = MathHelper.floor(bb.a);
        int maxX = MathHelper.f(bb.d);
        int minY = MathHelper.floor(bb.b);
        int maxY = MathHelper.f(bb.e);
        int minZ = MathHelper.floor(bb.c);
        int maxZ = MathHelper.f(bb.f);
        if (!e.world.areChunksLoadedBetween(new BlockPosition(minX, minY, minZ), new BlockPosition(maxX, maxY, maxZ), true)) return false;

        boolean onWater = false;
        BlockPosition.PooledBlockPosition pooledBlockPos = BlockPosition.PooledBlockPosition.s();
        // Looks for full water blocks below the player
        for (int x = minX; x < maxX; x++) {
            for (int y = minY; y < maxY; y++) {
                for (int z = minZ; z < maxZ; z++) {
                    pooledBlockPos.f(x, y, z);
                    // The state is fetched once per cell and used for both the material check and
                    // the LEVEL lookup.
                    IBlockData type = e.world.getType(pooledBlockPos);
                    if (type.getMaterial() == Material.WATER)
                    {
                        // f comes from the block's LEVEL property and never reaches 1.0; only the
                        // value of a full block, BlockFluids.e(0), counts.
                        float f = BlockFluids.e(((Integer) type.get(BlockFluids.LEVEL)).intValue());
                        if ((f == BlockFluids.e(0)))
                            if ((type.getMaterial() == material) &&
                                    (maxY >= y + 1 - f)) {
                                onWater = true;
                            }
                    }
                }
            }
        }
        // Scanning never stops early and the flag is never reset, so the result is true when any
        // cell met every test.
        return onWater;
    }
}
