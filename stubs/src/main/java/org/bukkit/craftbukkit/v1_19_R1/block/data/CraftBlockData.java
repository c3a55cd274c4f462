// Stand-in for CraftBukkit's org.bukkit.craftbukkit.v1_19_R1.block.data.CraftBlockData: the state of one block
// (material, and a level for fluids), with the collision box height the server's physics uses.
package org.bukkit.craftbukkit.v1_19_R1.block.data;

import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Levelled;

public class CraftBlockData implements BlockData {
    protected final Material material;

    protected CraftBlockData(Material material) {
        this.material = material;
    }

    /** A new state of the material: fluids (and other levelled blocks) get a level, 0 by default. */
    public static CraftBlockData newData(Material material, int level) {
        // Only water and lava get a level in this stub, while in CraftBukkit other levelled blocks
        // such as water cauldrons also implement Levelled.
        if (material == Material.WATER || material == Material.LAVA)
            return new CraftLevelled(material, level);
        return new CraftBlockData(material);
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    @Override
    public String getAsString() {
        // Only the material and a fluid's level appear here, whereas CraftBukkit's string lists
        // every state property of the block.
        return "minecraft:" + material.name().toLowerCase(Locale.ROOT);
    }

    /** Height of the collision box (0 when the block does not block movement). */
    public double getCollisionHeight() {
        if (!material.isSolid())
            return 0;
        String name = material.name();
        if (name.endsWith("_CARPET"))
            return 0.0625;
        if (name.endsWith("_SLAB"))
            return 0.5;
        if (name.endsWith("_BED"))
            return 0.5625;
        if (name.endsWith("_FENCE") || name.endsWith("_WALL") || name.endsWith("_FENCE_GATE"))
            return 1.5;
        if (material == Material.SOUL_SAND || material == Material.FARMLAND || material == Material.HONEY_BLOCK)
            return 0.9375;
        if (material == Material.CACTUS)
            return 0.9375;
        return 1;
    }

    @Override
    public CraftBlockData clone() {
        try {
            return (CraftBlockData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CraftBlockData && ((CraftBlockData) obj).getAsString().equals(getAsString());
    }

    @Override
    public int hashCode() {
        return getAsString().hashCode();
    }

    @Override
    public String toString() {
        return "CraftBlockData{" + getAsString() + "}";
    }

    static final class CraftLevelled extends CraftBlockData implements Levelled {
        private int level;

        CraftLevelled(Material material, int level) {
            super(material);
            setLevel(level);
        }

        @Override
        public int getLevel() {
            return level;
        }

        @Override
        public void setLevel(int level) {
            if (level < 0 || level > getMaximumLevel())
                throw new IllegalArgumentException("Value of level must be between 0 and " + getMaximumLevel());
            this.level = level;
        }

        @Override
        public int getMaximumLevel() {
            return 15;
        }

        @Override
        public String getAsString() {
            return super.getAsString() + "[level=" + level + "]";
        }
    }
}
