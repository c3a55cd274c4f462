// Stand-in for the server's net.minecraft.world.level.material.FluidType: used only as the type of
// fluid tags (TagKey<FluidType>).
package net.minecraft.world.level.material;

public class FluidType
{
}
