// Stand-in for the server's net.minecraft.world.entity.Entity (1.19 R1 names): a view over a Bukkit
// entity, taken when CraftEntity.getHandle() builds it. s is its world (level); T (wasTouchingWater)
// whether its box, shrunk by 0.001, reaches into water (below the water's height in a block); cz()
// its bounding box, the Bukkit entity's (at its location, sized by its type: a player 0.6 wide and
// 1.8 tall, a boat 1.375 x 0.5625).
package net.minecraft.world.entity;

import net.minecraft.core.BlockPosition;
import net.minecraft.server.level.WorldServer;
import net.minecraft.tags.TagsFluid;
import net.minecraft.util.MathHelper;
import net.minecraft.world.level.World;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AxisAlignedBB;

import org.bukkit.util.BoundingBox;

public class Entity
{
    protected final org.bukkit.entity.Entity entity;
    public World s;
    public boolean T;

    public Entity(org.bukkit.entity.Entity entity)
    {
        this.entity = entity;
        this.s = new WorldServer(entity.getWorld());
        this.T = touchesWater();
    }

    public AxisAlignedBB cz()
    {
        BoundingBox box = entity.getBoundingBox();
        return new AxisAlignedBB(box.getMinX(), box.getMinY(), box.getMinZ(), box.getMaxX(), box.getMaxY(), box.getMaxZ());
    }

    private boolean touchesWater()
    {
        AxisAlignedBB box = cz().c(-0.001, -0.001, -0.001);
        for (int x = MathHelper.b(box.a); x < MathHelper.e(box.d); x++)
            for (int y = MathHelper.b(box.b); y < MathHelper.e(box.e); y++)
                for (int z = MathHelper.b(box.c); z < MathHelper.e(box.f); z++)
                {
                    BlockPosition pos = new BlockPosition(x, y, z);
                    Fluid fluid = s.b_(pos);
                    if (fluid.a(TagsFluid.a) && y + fluid.a(s, pos) >= box.b) return true;
                }
        return false;
    }
}
