// Stand-in for the server's net.minecraft.world.level.block.Block: one per Bukkit block type (see
// CraftMagicNumbers.getBlock), compared by reference.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.IBlockData;

public class Block
{
    private final IBlockData state;

    public Block(org.bukkit.Material type)
    {
        this.state = new IBlockData(this, type);
    }

    /** The block's state (the stand-in world keeps no block properties, so there is one). */
    public IBlockData state()
    {
        return state;
    }
}
