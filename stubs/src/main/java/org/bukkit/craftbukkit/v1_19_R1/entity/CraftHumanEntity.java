// Stand-in for CraftBukkit's org.bukkit.craftbukkit.v1_19_R1.entity.CraftHumanEntity: a human with an inventory, an
// open inventory view and a game mode.
package org.bukkit.craftbukkit.v1_19_R1.entity;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R1.CraftServer;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R1.inventory.CraftInventoryPlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Adds a name, a lazily built player inventory that also serves as the equipment, and a game mode
 * that decides whether damage applies.
 */
public abstract class CraftHumanEntity extends CraftLivingEntity implements HumanEntity {
    private final String name;
    private CraftInventoryPlayer inventory;
    private volatile GameMode mode = GameMode.SURVIVAL;

    protected CraftHumanEntity(CraftServer server, CraftWorld world, Location location, UUID id, String name) {
        super(server, world, location, EntityType.PLAYER, id);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public synchronized PlayerInventory getInventory() {
        if (inventory == null)
            inventory = new CraftInventoryPlayer(this);
        return inventory;
    }

    @Override
    public EntityEquipment getEquipment() {
        return (EntityEquipment) getInventory();
    }

    @Override
    @Deprecated
    public ItemStack getItemInHand() {
        return getInventory().getItemInMainHand();
    }

    @Override
    public GameMode getGameMode() {
        return mode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        if (mode == null)
            throw new IllegalArgumentException("Mode cannot be null");
        this.mode = mode;
    }

    @Override
    public boolean isBlocking() {
        // Always false here; CraftBukkit asks the game entity.
        return false;
    }

    @Override
    protected boolean canTakeDamage() {
        return mode == GameMode.SURVIVAL || mode == GameMode.ADVENTURE;
    }
}
