// Stand-in for CraftBukkit's org.bukkit.craftbukkit.v1_19_R1.entity.CraftEntity: an entity of the stand-in world
// (position, velocity, ground state, vehicle and passengers, bounding box by type).
package org.bukkit.craftbukkit.v1_19_R1.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_19_R1.CraftServer;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

/**
 * Holds an entity's state in plain fields guarded by the object's lock and numbers entities from
 * one shared counter. It links riders and vehicles in both directions, and addPassenger first
 * detaches the rider from any old vehicle. Size comes from a fixed table by type, not from the
 * game's real dimensions.
 */
public class CraftEntity implements Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    protected final CraftServer server;
    private final int entityId = ENTITY_COUNTER.incrementAndGet();
    private final UUID uniqueId;
    private final EntityType type;
    private CraftWorld world;
    private double x, y, z;
    private float yaw, pitch;
    private Vector velocity = new Vector();
    protected volatile boolean onGround;
    protected volatile boolean dead;
    private float fallDistance;
    private int ticksLived;
    private int fireTicks;
    private CraftEntity vehicle;
    private final List<Entity> passengers = new CopyOnWriteArrayList<>();
    private EntityDamageEvent lastDamageCause;
    private String customName;

    public CraftEntity(CraftServer server, CraftWorld world, Location location, EntityType type) {
        this(server, world, location, type, UUID.randomUUID());
    }

    protected CraftEntity(CraftServer server, CraftWorld world, Location location, EntityType type, UUID uniqueId) {
        this.server = server;
        this.world = world;
        this.type = type;
        this.uniqueId = uniqueId;
        setPosition(location);
        // Ground state is worked out only here at construction; setPosition and teleport leave it
        // as it was, so it changes only through setOnGround or a recomputation such as the
        // player's moveTo.
        this.onGround = computeOnGround();
    }

    /**
     * Wraps this object in a new handle on every call, so two calls give different objects, where
     * CraftBukkit returns the one game entity it wraps.
     */
    public net.minecraft.world.entity.Entity getHandle() {
        return new net.minecraft.world.entity.Entity(this);
    }

    /** Moves the entity without events. */
    public synchronized void setPosition(Location location) {
        if (location.getWorld() instanceof CraftWorld)
            world = (CraftWorld) location.getWorld();
        x = location.getX();
        y = location.getY();
        z = location.getZ();
        yaw = location.getYaw();
        pitch = location.getPitch();
    }

    @Override
    public synchronized Location getLocation() {
        return new Location(world, x, y, z, yaw, pitch);
    }

    @Override
    public synchronized Location getLocation(Location loc) {
        if (loc != null) {
            loc.setWorld(world);
            loc.setX(x);
            loc.setY(y);
            loc.setZ(z);
            loc.setYaw(yaw);
            loc.setPitch(pitch);
        }
        return loc;
    }

    @Override
    public synchronized void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    @Override
    public synchronized Vector getVelocity() {
        return velocity.clone();
    }

    @Override
    public double getHeight() {
        switch (type) {
            case PLAYER: return 1.8;
            case ZOMBIE: case SKELETON: case VILLAGER: return 1.95;
            case ENDERMAN: return 2.9;
            case HORSE: return 1.6;
            case BOAT: return 0.5625;
            case COW: return 1.4;
            case SHEEP: return 1.3;
            case CREEPER: return 1.7;
            case PIG: case SPIDER: return 0.9;
            case ARMOR_STAND: return 1.975;
            case MINECART: return 0.7;
            case ARROW: return 0.5;
            // Types not listed get a height of 0.25 blocks here (and a width of 0.6 below) rather
            // than their real size.
            default: return 0.25;
        }
    }

    @Override
    public double getWidth() {
        switch (type) {
            case HORSE: return 1.3964844;
            case BOAT: return 1.375;
            case COW: case SHEEP: case PIG: return 0.9;
            case SPIDER: return 1.4;
            case ARMOR_STAND: case ARROW: return 0.5;
            case MINECART: return 0.98;
            case DROPPED_ITEM: return 0.25;
            default: return 0.6;
        }
    }

    @Override
    public synchronized BoundingBox getBoundingBox() {
        double half = getWidth() / 2;
        return new BoundingBox(x - half, y, z - half, x + half, y + getHeight(), z + half);
    }

    /** Whether the bottom of the bounding box rests on a block's collision box. */
    public boolean computeOnGround() {
        BoundingBox box = getBoundingBox();
        BoundingBox below = new BoundingBox(box.getMinX() + 1e-7, box.getMinY() - 0.03125, box.getMinZ() + 1e-7, box.getMaxX() - 1e-7, box.getMinY() + 1e-7, box.getMaxZ() - 1e-7);
        for (BoundingBox block : world.getCollisionBoxes(below))
            if (block.getMaxY() <= box.getMinY() + 1e-7)
                return true;
        return false;
    }

    @Override
    public boolean isOnGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    @Override
    public World getWorld() {
        return world;
    }

    public CraftWorld getCraftWorld() {
        return world;
    }

    @Override
    public boolean teleport(Location location) {
        // An entity with passengers still moves here, where CraftBukkit refuses to teleport it.
        if (dead)
            return false;
        if (vehicle != null)
            leaveVehicle();
        setPosition(location);
        fallDistance = 0;
        return true;
    }

    @Override
    public boolean teleport(Entity destination) {
        return teleport(destination.getLocation());
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> list = new ArrayList<>(world.getNearbyEntities(getLocation(), x, y, z));
        list.remove(this);
        return list;
    }

    @Override
    public int getEntityId() {
        return entityId;
    }

    @Override
    public int getFireTicks() {
        return fireTicks;
    }

    @Override
    public void remove() {
        dead = true;
        eject();
        leaveVehicle();
        world.removeEntity(this);
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public boolean isValid() {
        return !dead;
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public List<Entity> getPassengers() {
        return new ArrayList<>(passengers);
    }

    @Override
    public boolean addPassenger(Entity passenger) {
        if (passenger == this || !(passenger instanceof CraftEntity))
            return false;
        CraftEntity p = (CraftEntity) passenger;
        p.leaveVehicle();
        p.vehicle = this;
        passengers.add(p);
        return true;
    }

    @Override
    public boolean removePassenger(Entity passenger) {
        if (!passengers.remove(passenger))
            return false;
        ((CraftEntity) passenger).vehicle = null;
        return true;
    }

    @Override
    public boolean isEmpty() {
        return passengers.isEmpty();
    }

    @Override
    public boolean eject() {
        if (passengers.isEmpty())
            return false;
        for (Entity passenger : passengers)
            removePassenger(passenger);
        return true;
    }

    @Override
    public float getFallDistance() {
        return fallDistance;
    }

    @Override
    public void setFallDistance(float distance) {
        this.fallDistance = distance;
    }

    @Override
    public void setLastDamageCause(EntityDamageEvent event) {
        this.lastDamageCause = event;
    }

    @Override
    public EntityDamageEvent getLastDamageCause() {
        return lastDamageCause;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public int getTicksLived() {
        return ticksLived;
    }

    /** One server tick of the entity. */
    public void tick() {
        ticksLived++;
        if (fireTicks > 0)
            fireTicks--;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public boolean isInsideVehicle() {
        return vehicle != null;
    }

    @Override
    public boolean leaveVehicle() {
        if (vehicle == null)
            return false;
        return vehicle.removePassenger(this);
    }

    @Override
    public Entity getVehicle() {
        return vehicle;
    }

    @Override
    public String getCustomName() {
        return customName;
    }

    @Override
    public void setCustomName(String name) {
        this.customName = name;
    }

    @Override
    public String getName() {
        if (customName != null)
            return customName;
        String n = type.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }

    @Override
    public void sendMessage(String message) {
    }

    @Override
    public void sendMessage(String... messages) {
        for (String message : messages)
            sendMessage(message);
    }

    @Override
    public boolean isPermissionSet(String name) {
        return server.getPluginManager().getPermission(name) != null;
    }

    @Override
    public boolean hasPermission(String name) {
        return server.hasPermission(isOp(), name);
    }

    @Override
    public boolean isOp() {
        return false;
    }

    @Override
    public void setOp(boolean value) {
        throw new UnsupportedOperationException("Cannot change operator status of an entity");
    }

    private final Spigot spigot = new Spigot();

    @Override
    public Spigot spigot() {
        return spigot;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CraftEntity && ((CraftEntity) obj).entityId == entityId;
    }

    @Override
    public int hashCode() {
        return 29 * 7 + entityId;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + entityId + '}';
    }
}
