/*
 * Answers block-type questions at a location or chunk: water, ice, air, climbable, passable and
 * solid. It compares server-internal block objects against what a chunk handle holds at given
 * coordinates. A version-specific IBlocks implementation does the actual work through getBlock,
 * getChunkHandle and isBlockAt. It is held by a lazily created singleton. Static fields initialise
 * in textual order, so the water constant triggers creation of the instance, and the static block
 * then fills the block sets according to the server version flags in Main.
 */
package dev.lone.wraith.NMS.Blocks;

import dev.lone.LoneLibs.Mat;
import dev.lone.wraith.Main;
import dev.lone.wraith.NMS.Blocks.impl.IBlocks;
import dev.lone.wraith.NMS.Nms;

import java.util.HashSet;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.util.Vector;

public class Blocks
{
    /**
     * Null until getInstance first runs; the water initializer below is that first call, so all
     * later constants and the static block share one implementation.
     */
    private static Blocks instance;

    private static Blocks getInstance()
    {
        if (instance == null)
        {
            instance = new Blocks();
        }
        return instance;
    }

    private final IBlocks impl;

    Blocks()
    {
        // Nms.getImplementation loads "<this package>.impl.<server version>" and passes this
        // object to its constructor. If nothing is found it returns null after disabling the
        // plugin and requesting shutdown, and the first getBlock call in the field initializers
        // then throws NullPointerException.
        impl = (IBlocks) Nms.getImplementation(IBlocks.class, this);
    }

    /**
     * Each constant is the implementation's block object for a material resolved through Mat;
     * isBlockAt compares the chunk contents against it.
     */
    public static final Object water = getInstance().impl.getBlock(Mat.WATER.getMaterial());
    /**
     * Set only below 1.13 and otherwise left null; the water checks test it only when it is
     * non-null.
     */
    public static Object stationaryWater;
    public static final Object ice = getInstance().impl.getBlock(Mat.ICE.getMaterial());
    public static final Object air = getInstance().impl.getBlock(Mat.AIR.getMaterial());
    public static final Object caveAir = getInstance().impl.getBlock(Mat.CAVE_AIR.getMaterial());

    /**
     * Raw sets of implementation block objects, so duplicates collapse by those objects' equality.
     * They are filled once in the static block and read by isClimbableAt and isSolid.
     */
    public static final HashSet climbableBlocks = new HashSet();
    public static final HashSet passableBlocks = new HashSet();
    public static final HashSet entityInnerBlocks = new HashSet();

    static
    {
        // Resolved by name with Material.valueOf, which throws IllegalArgumentException if the
        // running API has no such constant; this line runs only below 1.13.
        if(!Main.isAtLeast113)stationaryWater = getInstance().impl.getBlock(Material.valueOf("STATIONARY_WATER"));

        climbableBlocks.add(getInstance().impl.getBlock(Mat.LADDER.getMaterial()));
        climbableBlocks.add(getInstance().impl.getBlock(Mat.VINE.getMaterial()));

        // The climbable set grows with the server version: ladder and vine always, scaffolding
        // from 1.14, and the four weeping and twisting vine entries from 1.16.
        if(Main.isAtLeast114)climbableBlocks.add(getInstance().impl.getBlock(Material.SCAFFOLDING));

        if (Main.isAtLeast116)
        {
            climbableBlocks.add(getInstance().impl.getBlock(Material.WEEPING_VINES));
            climbableBlocks.add(getInstance().impl.getBlock(Material.WEEPING_VINES_PLANT));
            climbableBlocks.add(getInstance().impl.getBlock(Material.TWISTING_VINES));
            climbableBlocks.add(getInstance().impl.getBlock(Material.TWISTING_VINES_PLANT));
        }

        // These three are the only entries isSolid treats as not solid.
        passableBlocks.add(getInstance().impl.getBlock(Mat.WATER.getMaterial()));
        passableBlocks.add(getInstance().impl.getBlock(Mat.AIR.getMaterial()));
        passableBlocks.add(getInstance().impl.getBlock(Mat.CAVE_AIR.getMaterial()));

        // Blocks an entity may stand inside: the passable and the climbable ones.
        entityInnerBlocks.addAll(passableBlocks);
        entityInnerBlocks.addAll(climbableBlocks);
    }

    /**
     * The offset shifts only the coordinates. The chunk handle is still taken from loc's own
     * block, unlike isSolidRelative, which moves the location before fetching its chunk.
     */
    public static boolean isIceAtOffset(Location loc, int x, int y, int z) {
        return getInstance().impl.isBlockAt(ice, getInstance().impl.getChunkHandle(loc.getBlock()), loc.getBlockX() + x, loc.getBlockY() + y, loc.getBlockZ() + z);
    }

    public static boolean isWaterAt(Location location)
    {
        // Stationary water is tried first, then ordinary water; either match yields true.
        if(stationaryWater != null)
        {
            if (getInstance().impl.isBlockAt(stationaryWater, getInstance().impl.getChunkHandle(location.getBlock()), location.getBlockX(), location.getBlockY(), location.getBlockZ()))
            {
                return true;
            }
        }

        return getInstance().impl.isBlockAt(water, getInstance().impl.getChunkHandle(location.getBlock()), location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    public static boolean isWaterAtOffset(Location location, int x, int y, int z)
    {
        if(stationaryWater != null)
        {
            if (getInstance().impl.isBlockAt(stationaryWater, getInstance().impl.getChunkHandle(location.getBlock()), location.getBlockX() + x, location.getBlockY() + y, location.getBlockZ() + z))
            {
                return true;
            }
        }

        return getInstance().impl.isBlockAt(water, getInstance().impl.getChunkHandle(location.getBlock()), location.getBlockX() + x, location.getBlockY() + y,
                location.getBlockZ() + z);
    }

    public static boolean isAirAt(Location location)
    {
        // The handle is fetched once and reused for both the air and the cave-air test.
        Object chunk = getInstance().impl.getChunkHandle(location.getBlock());
        return getInstance().impl.isBlockAt(air, chunk, location.getBlockX(), location.getBlockY(), location.getBlockZ())
                ||
                getInstance().impl.isBlockAt(caveAir, chunk, location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    public static boolean isAirAtOffset(Location location, int x, int y, int z)
    {
        Object chunk = getInstance().impl.getChunkHandle(location.getBlock());
        return getInstance().impl.isBlockAt(air, chunk, location.getBlockX() + x, location.getBlockY() + y, location.getBlockZ() + z)
                ||
                getInstance().impl.isBlockAt(caveAir, chunk, location.getBlockX() + x, location.getBlockY() + y, location.getBlockZ() + z);
    }

    /**
     * Each vector's block coordinates go unchanged to isBlockAt against the given chunk's handle.
     * The method returns at the first vector holding water and returns false when no vector
     * matches or none is passed.
     */
    public static boolean isWaterInChunk(Chunk chunk, Vector... locations)
    {
        for (Vector vec : locations)
        {
            if(stationaryWater != null)
            {
                if (getInstance().impl.isBlockAt(stationaryWater, getInstance().impl.getChunkHandle(chunk), vec.getBlockX(), vec.getBlockY(), vec.getBlockZ()))
                {
                    return true;
                }
            }

            if (getInstance().impl.isBlockAt(water, getInstance().impl.getChunkHandle(chunk), vec.getBlockX(), vec.getBlockY(), vec.getBlockZ()))
            {
                return true;
            }
        }
        return false;
    }

    public static boolean isClimbableAt(Location location)
    {
        Object chunk = getInstance().impl.getChunkHandle(location.getBlock());
        // Any match ends the loop, so the unspecified HashSet iteration order does not change the
        // result.
        for (Object blockState : climbableBlocks)
        {
            if (getInstance().impl.isBlockAt(blockState, chunk, location.getBlockX(), location.getBlockY(), location.getBlockZ()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Solid means none of the passable blocks (water, air, cave air) is at the vector's block.
     */
    public static boolean isSolid(Chunk chunk, Vector location)
    {
        for (Object blockState : passableBlocks)
        {
            if (getInstance().impl.isBlockAt(blockState, getInstance().impl.getChunkHandle(chunk), location.getBlockX(), location.getBlockY(), location.getBlockZ()))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true at the first solid vector and false when none is solid or no vectors are given.
     */
    public static boolean isAnySolid(Chunk chunk, Vector... locations)
    {
        for (Vector vec : locations)
        {
            if (isSolid(chunk, vec))
            {
                return true;
            }
        }
        return false;
    }

    public static boolean isSolidAt(Location location)
    {
        // getChunk gives the chunk containing the location, and toVector keeps world coordinates,
        // which isSolid floors through getBlockX, getBlockY and getBlockZ.
        return isSolid(location.getChunk(), location.toVector());
    }

    /**
     * The offset block is read from its own chunk, so offsets across a chunk border work.
     */
    public static boolean isSolidRelative(Location location, int x, int y, int z)
    {
        // Cloning keeps the caller's Location unchanged, since add mutates the object it is called
        // on.
        return isSolidAt(location.clone().add(x, y, z));
    }

}
