// Stand-in for the Bukkit API's org.bukkit.block.data.Levelled: block data with a level (fluids: 0 is a source).
package org.bukkit.block.data;

public interface Levelled extends BlockData {
    int getLevel();

    void setLevel(int level);

    int getMaximumLevel();
}
