// Stand-in for the server's net.minecraft.nbt.NBTTagCompound: an NBT compound (the stand-in's is
// always empty).
package net.minecraft.nbt;

public class NBTTagCompound
{
}
