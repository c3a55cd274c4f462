// Stand-in for CraftBukkit's org.bukkit.craftbukkit.v1_19_R1.entity.CraftLivingEntity: a living entity (health and
// damage with their events, attributes, potion effects that run out, air, equipment).
package org.bukkit.craftbukkit.v1_19_R1.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.craftbukkit.v1_19_R1.CraftServer;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R1.attribute.CraftAttributeInstance;
import org.bukkit.craftbukkit.v1_19_R1.inventory.CraftEntityEquipment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Gives each attribute an instance at construction and starts health at the max-health value.
 * Damage flows through applyDamage to setHealth, which calls die at zero, and tick drops effects
 * whose end tick has passed.
 */
public class CraftLivingEntity extends CraftEntity implements LivingEntity {
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    /** Active effects with the server tick at which each runs out. */
    private final Map<PotionEffectType, PotionEffect> effects = new ConcurrentHashMap<>();
    private final Map<PotionEffectType, Long> effectEnds = new ConcurrentHashMap<>();
    private EntityEquipment equipment;
    private double health;
    private int remainingAir = 300;
    private int noDamageTicks;
    private boolean gliding, swimming;

    public CraftLivingEntity(CraftServer server, CraftWorld world, Location location, EntityType type) {
        this(server, world, location, type, java.util.UUID.randomUUID());
    }

    protected CraftLivingEntity(CraftServer server, CraftWorld world, Location location, EntityType type, java.util.UUID id) {
        super(server, world, location, type, id);
        // Every attribute gets an instance (0 unless listed in defaultAttribute), while
        // CraftBukkit gives null for attributes the entity type lacks.
        for (Attribute attribute : Attribute.values())
            attributes.put(attribute, new CraftAttributeInstance(attribute, defaultAttribute(attribute)));
        health = getMaxHealth();
    }

    protected double defaultAttribute(Attribute attribute) {
        switch (attribute.name()) {
            case "GENERIC_MAX_HEALTH":
                return 20;
            case "GENERIC_MOVEMENT_SPEED":
                return getType() == EntityType.PLAYER ? 0.1 : 0.25;
            default:
                return 0;
        }
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    @Override
    public double getEyeHeight() {
        return getHeight() * 0.85;
    }

    @Override
    public Location getEyeLocation() {
        Location loc = getLocation();
        loc.setY(loc.getY() + getEyeHeight());
        return loc;
    }

    @Override
    public int getRemainingAir() {
        return remainingAir;
    }

    @Override
    public void setRemainingAir(int ticks) {
        this.remainingAir = ticks;
    }

    @Override
    public int getMaximumAir() {
        return 300;
    }

    @Override
    public int getNoDamageTicks() {
        return noDamageTicks;
    }

    @Override
    public synchronized EntityEquipment getEquipment() {
        if (equipment == null)
            equipment = new CraftEntityEquipment(this);
        return equipment;
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        // Replaces any effect of the same type outright; the game instead keeps the stronger or
        // longer one.
        effects.put(effect.getType(), effect);
        effectEnds.put(effect.getType(), server.getCurrentTick() + effect.getDuration());
        return true;
    }

    @Override
    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    @Override
    public PotionEffect getPotionEffect(PotionEffectType type) {
        PotionEffect effect = effects.get(type);
        if (effect == null)
            return null;
        int remaining = (int) Math.max(0, effectEnds.getOrDefault(type, 0L) - server.getCurrentTick());
        return new PotionEffect(type, remaining, effect.getAmplifier(), effect.isAmbient(), effect.hasParticles());
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
        effectEnds.remove(type);
    }

    @Override
    public Collection<PotionEffect> getActivePotionEffects() {
        List<PotionEffect> list = new ArrayList<>();
        for (PotionEffectType type : effects.keySet()) {
            PotionEffect effect = getPotionEffect(type);
            if (effect != null)
                list.add(effect);
        }
        return list;
    }

    @Override
    public boolean isGliding() {
        return gliding;
    }

    @Override
    public void setGliding(boolean gliding) {
        this.gliding = gliding;
    }

    @Override
    public boolean isSwimming() {
        return swimming;
    }

    @Override
    public void setSwimming(boolean swimming) {
        this.swimming = swimming;
    }

    @Override
    public void damage(double amount) {
        damage(amount, null);
    }

    @Override
    public void damage(double amount, Entity source) {
        EntityDamageEvent event = source == null
                ? new EntityDamageEvent(this, EntityDamageEvent.DamageCause.CUSTOM, amount)
                : new EntityDamageByEntityEvent(source, this, EntityDamageEvent.DamageCause.ENTITY_ATTACK, amount);
        applyDamage(event);
    }

    /** Fires the damage event and, unless it is cancelled, takes the health off (death below zero). */
    public boolean applyDamage(EntityDamageEvent event) {
        if (isDead() || !canTakeDamage())
            return false;
        server.getPluginManager().callEvent(event);
        if (event.isCancelled())
            return false;
        setLastDamageCause(event);
        // The immunity ticks are set but not checked, and armour is not applied, so each
        // uncancelled hit takes its full amount, unlike in the game.
        noDamageTicks = 20;
        setHealth(Math.max(0, health - event.getDamage()));
        return true;
    }

    protected boolean canTakeDamage() {
        return true;
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double health) {
        if (health < 0 || health > getMaxHealth())
            throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + "(" + health + ")");
        this.health = health;
        if (health == 0 && !isDead())
            die();
    }

    /** Death: the death event, then removal (players override this to respawn). */
    protected void die() {
        // No drops and no experience here, where the game fills the event with the entity's loot.
        server.getPluginManager().callEvent(new EntityDeathEvent(this, new ArrayList<ItemStack>(), 0));
        remove();
    }

    @Override
    public double getMaxHealth() {
        return getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
    }

    @Override
    public void tick() {
        super.tick();
        if (noDamageTicks > 0)
            noDamageTicks--;
        long now = server.getCurrentTick();
        for (Map.Entry<PotionEffectType, Long> end : effectEnds.entrySet())
            if (end.getValue() <= now) {
                effects.remove(end.getKey());
                effectEnds.remove(end.getKey());
            }
    }
}
