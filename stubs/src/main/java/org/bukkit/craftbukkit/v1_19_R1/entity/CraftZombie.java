// Stand-in for CraftBukkit's org.bukkit.craftbukkit.v1_19_R1.entity.CraftZombie.
package org.bukkit.craftbukkit.v1_19_R1.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R1.CraftServer;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Zombie;

public class CraftZombie extends CraftLivingEntity implements Zombie {
    public CraftZombie(CraftServer server, CraftWorld world, Location location) {
        super(server, world, location, EntityType.ZOMBIE);
    }
}
