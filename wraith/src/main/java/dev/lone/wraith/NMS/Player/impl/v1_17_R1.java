/*
 * Answers player-state checks for a server built on the v1_17_R1 CraftBukkit classes and the
 * net.minecraft classes imported here. The boat check uses Bukkit's entity API on the player's
 * chunk. The other checks cast the player to CraftPlayer and read its server handle, so a Player
 * that is not a CraftPlayer raises a ClassCastException. Nothing is stored between calls, so order
 * does not matter. The ground and water checks grow the bounding box, turn it into integer block
 * bounds, return false when isAreaLoaded rejects them, and otherwise test every cell of the box.
 */
package dev.lone.wraith.NMS.Player.impl;

import dev.lone.wraith.NMS.Player.PlayerNMS;

import net.minecraft.core.BlockPosition;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.tags.Tag;
import net.minecraft.tags.TagsFluid;
import net.minecraft.util.MathHelper;
import net.minecraft.world.level.block.state.IBlockData;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AxisAlignedBB;

import org.bukkit.craftbukkit.v1_17_R1.CraftChunk;
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class v1_17_R1 implements IPlayerImpl {
    @Override
    public boolean isNearBoat(Player player) {
        // Only entities of the player's own chunk are checked, so a boat across the chunk border
        // is not found even within PlayerNMS.boatRange. An unloaded chunk yields false.
        CraftChunk craftChunk = (CraftChunk) player.getLocation().getChunk();
        if (!craftChunk.isLoaded()) {
            return false;
        } else {
            for (Entity entity : craftChunk.getEntities()) {
                if (entity.getType() == EntityType.BOAT) {
                    // Builds the boat's position from its Bukkit location and compares the
                    // straight-line distance inclusively: with a range of 5, a boat exactly 5.0
                    // blocks away counts. The first match returns.
                    if (new Vector(entity.getLocation().getX(), entity.getLocation().getY(), entity.getLocation().getZ()).distance(player.getLocation().toVector()) <= PlayerNMS.boatRange) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean isSwimming(Player player) {
        return ((CraftPlayer) player).getHandle().isSwimming();
    }

    @Override
    public boolean isInWater(Player player) {
        // Returns this field of the handle as it stands, without reading any blocks.
        return ((CraftPlayer) player).getHandle().S;
    }

    @Override
    public boolean isOnGround(Player player) {
        final EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        AxisAlignedBB boundingBox = nmsPlayer.getBoundingBox();

        // Adds 0.1 to each horizontal side and 0.001 vertically, so the block under the feet is
        // scanned. Example: minX 10.05 becomes 9.95, so column 9 is scanned.
        boundingBox = boundingBox.grow(0.1D, 0.001D, 0.1D);

        // Lower bounds are floored, and the loops treat each upper bound as exclusive.
        int minX = MathHelper.floor(boundingBox.a);
        int maxX = MathHelper.e(boundingBox.d);
        int minY = MathHelper.floor(boundingBox.b);
        int maxY = MathHelper.e(boundingBox.e);
        int minZ = MathHelper.floor(boundingBox.c);
        int maxZ = MathHelper.e(boundingBox.f);

        // Returns false before any block lookup when the area is not loaded.
        if (!nmsPlayer.t.isAreaLoaded(minX, minY, minZ, maxX, maxY, maxZ)) {
            return false;
        }

        // The scan never breaks early, but onGround only moves from false to true, so the result
        // matches stopping at the first hit.
        boolean onGround = false;
        BlockPosition.MutableBlockPosition mutableBlockPos = new BlockPosition.MutableBlockPosition();

        for (int x = minX; x < maxX; ++x) {
            for (int y = minY; y < maxY; ++y) {
                for (int z = minZ; z < maxZ; ++z) {
                    mutableBlockPos.d(x, y, z);
                    IBlockData state = nmsPlayer.t.getType(mutableBlockPos);
                    // y + 1 is compared with the same value minY was floored from. Because y
                    // starts at that floor, the test always passes, so blocks beside the player
                    // within the 0.1 margin count as ground too. Example: feet at 64.0 give a
                    // bottom of 63.999 and layer 63, and 64 >= 63.999.
                    if (!state.isAir() && state.getMaterial() != net.minecraft.world.level.material.Material.j &&
                            (float) y + 1.0F >= boundingBox.b) {
                        onGround = true;
                    }
                }
            }
        }
        return onGround;
    }

    @Override
    public boolean isOnWater(Player player) {
        final Tag.e fluidTag = TagsFluid.b;
        final EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        AxisAlignedBB boundingBox = nmsPlayer.getBoundingBox();

        // Shrinks the horizontal sides by 0.001 and grows the top and bottom by 1.0, so the layer
        // below the feet enters the scan.
        boundingBox = boundingBox.grow(-0.001D, 1.0D, -0.001D);

        int minX = MathHelper.floor(boundingBox.a);
        int maxX = MathHelper.e(boundingBox.d);
        int minY = MathHelper.floor(boundingBox.b);
        int maxY = MathHelper.e(boundingBox.e);
        int minZ = MathHelper.floor(boundingBox.c);
        int maxZ = MathHelper.e(boundingBox.f);

        if (!nmsPlayer.t.isAreaLoaded(minX, minY, minZ, maxX, maxY, maxZ)) {
            return false;
        }

        boolean onWater = false;
        BlockPosition.MutableBlockPosition mutableBlockPos = new BlockPosition.MutableBlockPosition();

        for (int x = minX; x < maxX; ++x) {
            for (int y = minY; y < maxY; ++y) {
                for (int z = minZ; z < maxZ; ++z) {
                    mutableBlockPos.d(x, y, z);
                    Fluid state = nmsPlayer.t.getFluid(mutableBlockPos);
                    if (state.a(fluidTag)) {
                        float h = state.getHeight(nmsPlayer.t, mutableBlockPos);
                        // Only a height of exactly 1 passes. With h = 1 the second test holds in
                        // each scanned layer, because y never falls below the floor of the value
                        // it is compared with.
                        if (h == 1 && (float) y + h >= boundingBox.b) {
                            onWater = true;
                        }
                    }
                }
            }
        }
        return onWater;
    }

}
