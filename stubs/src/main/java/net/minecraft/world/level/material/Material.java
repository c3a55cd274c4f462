// Stand-in for the server's net.minecraft.world.level.material.Material (1.19 R1 names): the kind
// of a block; j is water.
package net.minecraft.world.level.material;

public class Material
{
    public static final Material j = new Material();
    private static final Material OTHER = new Material();

    /** The kind of a Bukkit block type: water, or any other. */
    public static Material of(org.bukkit.Material type)
    {
        return type == org.bukkit.Material.WATER ? j : OTHER;
    }
}
