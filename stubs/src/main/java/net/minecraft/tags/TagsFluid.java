// Stand-in for the server's net.minecraft.tags.TagsFluid (1.19 R1 names): a is the water tag.
package net.minecraft.tags;

import net.minecraft.world.level.material.FluidType;

public class TagsFluid
{
    public static final TagKey<FluidType> a = new TagKey<>("water");
}
