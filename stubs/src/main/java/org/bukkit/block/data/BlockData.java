// Stand-in for the Bukkit API's org.bukkit.block.data.BlockData: the state of a block (its material and properties).
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData extends Cloneable {
    Material getMaterial();

    String getAsString();

    BlockData clone();
}
