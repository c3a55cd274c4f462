/*
 * Casts a ray from a location, or from a player's eye, and records the first block and/or entity
 * it hits. On 1.13+ it uses Bukkit's built-in ray traces, unless legacy tracing is forced or an
 * ignored material has been added. Otherwise it steps along the view direction in hundredths of a
 * block. trace fills the hit fields and the caller then reads them through the getters. A later
 * trace overwrites only some of those fields, so values can remain from an earlier call.
 */
package dev.lone.wraith.main;

import dev.lone.LoneLibs.nbt.nbtapi.utils.MinecraftVersion;

import java.util.ArrayList;
import java.util.Collection;

import org.bukkit.Color;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

@Deprecated
public class RayTracer {
    /**
     * Only the stepping path reads this list.
     */
    private ArrayList<Material> ignoredMaterials = new ArrayList<>();
    /**
     * Filled only by the stepping path; each trace call clears it first.
     */
    private ArrayList<Location> traversedLocations = new ArrayList<>();

    private Player player;
    private Location origin;
    private double maxDistance;

    /**
     * Set only by the stepping path; the built-in path leaves it as it was.
     */
    private RaycastTarget hitType;
    private Entity hitEntity;
    private Block hitBlock;
    private Location hitLocation;

    private boolean forceLegacyTrace;
    private boolean showParticles = false;

    /**
     * The player constructor sets this to the player, so the stepping loop does not stop on the
     * caster.
     */
    private Entity ignoredEntity;
    /**
     * The current sample point of the stepping loop, recomputed by updateCurrentLocation.
     */
    private Location currentLocation;

    /**
     * Nothing shown sets this back to true, so once it is false this tracer always steps manually.
     */
    private boolean modernTraceAllowed = true;

    public RayTracer(Location startingPoint, double maxDistance) {
        this.origin = startingPoint;
        this.maxDistance = maxDistance;
    }

    /**
     * The direction comes from the eye location's yaw and pitch at construction time.
     */
    public RayTracer(Player p, double maxDistance) {
        this(p.getEyeLocation(), maxDistance);

        this.player = p;
        this.ignoredEntity = p;
    }

    private RayTraceResult traceBlocksModern() {
        // Fluids are never hit, and passable blocks such as grass are ignored.
        return origin.getWorld().rayTraceBlocks(origin, origin.getDirection(), maxDistance, FluidCollisionMode.NEVER, true);
    }

    /**
     * With a player, the ray starts 2 blocks ahead of the eye, so nothing closer than that,
     * including the player, can be hit. Without one, the ignored entity is filtered out.
     */
    private RayTraceResult traceEntitiesModern() {
        if (player == null)
            return origin.getWorld().rayTraceEntities(origin, origin.getDirection(), maxDistance, entity -> !entity.equals(ignoredEntity));
        else
            return origin.getWorld().rayTraceEntities(player.getEyeLocation().add(player.getEyeLocation().getDirection().normalize().multiply(2.0D)), player.getEyeLocation().getDirection(), maxDistance);
    }

    /**
     * Without a player, fluids count as hits; with a player, fluids are skipped and the ray starts
     * two blocks ahead of the eye. A ray size of 0 and a null filter accept every entity the ray
     * passes through.
     */
    private RayTraceResult traceAllModern() {
        if (player == null)
            return origin.getWorld().rayTrace(origin, origin.getDirection(), maxDistance, FluidCollisionMode.ALWAYS, true, 0, null);
        else
            return origin.getWorld().rayTrace(player.getEyeLocation().add(player.getEyeLocation().getDirection().normalize().multiply(2.0D)), player.getEyeLocation().getDirection(), maxDistance, FluidCollisionMode.NEVER, true, 0, null);
    }

    /**
     * Returns true on a hit and stores what was found in the hit fields.
     */
    public boolean trace(RaycastTarget targetType) {
        traversedLocations.clear();

        // Use modern method for 1.13+
        if (!forceLegacyTrace && MinecraftVersion.getVersion().getVersionId() >= MinecraftVersion.MC1_13_R1.getVersionId() && modernTraceAllowed) {
            RayTraceResult result = null;

            switch (targetType) {
                case ENTITY_AND_BLOCK: result = traceAllModern(); break;
                case BLOCK: result = traceBlocksModern(); break;
                case ENTITY: result = traceEntitiesModern(); break;
            }

            // A null result skips the stepping branch and falls through to return false.
            if (result != null) {
                hitBlock = null;
                hitEntity = result.getHitEntity();
                hitBlock = result.getHitBlock();
                // Copies the hit position vector into a Location in the origin's world.
                hitLocation = new Location(origin.getWorld(), result.getHitPosition().getX(), result.getHitPosition().getY(), result.getHitPosition().getZ());
                return true;
            }
        }

        // Otherwise step along the ray manually
        else {
            // Step counter: each step moves one hundredth of a block along the view direction.
            int i = 0;

            // The z offset of i + 50, divided by 100 later, puts the first sample half a block
            // ahead of the origin.
            updateCurrentLocation(new Vector(0.0D, 0.0D, i + 50.0D));

            if (targetType == RaycastTarget.BLOCK) {
                hitType = RaycastTarget.BLOCK;
                // The loop stops at the first solid block that is not ignored. With maxDistance 5
                // the cap is i <= 500, so the last point is at (501 + 50) / 100 = 5.51 blocks.
                while ((ignoredMaterials.contains(currentLocation.getBlock().getType()) || !currentLocation.getBlock().getType().isSolid()) && i <= maxDistance * 100.0D) {
                    traversedLocations.add(currentLocation);
                    i++;
                    updateCurrentLocation(new Vector(0.0D, 0.0D, i + 50.0D));

                    if (showParticles)
                        origin.getWorld().spawnParticle(Particle.REDSTONE, currentLocation.getX(), currentLocation.getY(), currentLocation.getZ(), 0, 0.0D, 0.0D, 0.0D, new Particle.DustOptions(Color.RED, 0.1F));
                }
                // Reports a miss when the ray ran out on a block that is ignored or not solid.
                if (ignoredMaterials.contains(currentLocation.getBlock().getType()) || !currentLocation.getBlock().getType().isSolid())
                    return false;

                hitBlock = currentLocation.getBlock();
                hitLocation = currentLocation;
                return true;
            }

            if (targetType == RaycastTarget.ENTITY) {
                hitType = RaycastTarget.ENTITY;

                // A box of 0.1 blocks around the sample point, checked for entities.
                Collection<Entity> nearbyEntities = origin.getWorld().getNearbyEntities(currentLocation, 0.1D, 0.1D, 0.1D);
                // The loop keeps stepping while the box is empty or holds the ignored entity, even
                // if other entities are in it too.
                while ((nearbyEntities.size() <= 0 || nearbyEntities.contains(ignoredEntity)) && i <= maxDistance * 100.0D) {
                    traversedLocations.add(currentLocation);
                    i++;
                    updateCurrentLocation(new Vector(0.0D, 0.0D, i + 50.0D));
                    nearbyEntities = origin.getWorld().getNearbyEntities(currentLocation, 0.1D, 0.1D, 0.1D);

                    if (showParticles)
                        origin.getWorld().spawnParticle(Particle.REDSTONE, currentLocation.getX(), currentLocation.getY(), currentLocation.getZ(), 0, 0.0D, 0.0D, 0.0D, new Particle.DustOptions(Color.RED, 0.1F));
                }
                if (nearbyEntities.size() <= 0) return false;

                // Returns the first entity in the collection's iteration order.
                for (Entity en : nearbyEntities) {
                    hitEntity = en;
                    hitLocation = currentLocation;
                    return true;
                }
            }

            if (targetType == RaycastTarget.ENTITY_AND_BLOCK) {
                // This mode uses a smaller box of 0.01 blocks than the entity-only mode.
                Collection<Entity> nearbyEntities = origin.getWorld().getNearbyEntities(currentLocation, 0.01D, 0.01D, 0.01D);
                // The loop ends at the first solid, non-ignored block, at the first set of
                // entities without the ignored one, or at the step cap.
                while ((ignoredMaterials.contains(currentLocation.getBlock().getType()) || !currentLocation.getBlock().getType().isSolid()) && (nearbyEntities.size() <= 0 || nearbyEntities.contains(ignoredEntity)) && i <= maxDistance * 100.0D) {
                    traversedLocations.add(currentLocation);
                    i++;
                    updateCurrentLocation(new Vector(0.0D, 0.0D, i + 50.0D));
                    nearbyEntities = origin.getWorld().getNearbyEntities(currentLocation, 0.01D, 0.01D, 0.01D);

                    if (showParticles)
                        origin.getWorld().spawnParticle(Particle.REDSTONE, currentLocation.getX(), currentLocation.getY(), currentLocation.getZ(), 0, 0.0D, 0.0D, 0.0D, new Particle.DustOptions(Color.RED, 0.1F));
                }
                // When an entity and a solid block are found at the same point, the entity wins.
                if (nearbyEntities.size() > 0) {
                    this.hitType = RaycastTarget.ENTITY;

                    for (Entity en : nearbyEntities) {
                        hitEntity = en;
                        hitLocation = currentLocation;
                        return true;
                    }
                }

                // The cap was reached with neither a solid block nor an entity.
                if (ignoredMaterials.contains(currentLocation.getBlock().getType()) || !currentLocation.getBlock().getType().isSolid())
                    return false;

                hitType = RaycastTarget.BLOCK;
                hitBlock = currentLocation.getBlock();
                hitLocation = currentLocation;
                return true;
            }
        }

        return false;
    }

    private void updateCurrentLocation(Vector v) {
        // Rotates the forward offset by the origin's yaw and pitch, then scales it down by 100. A
        // fresh Location is built each time because Location.add changes the object it is called
        // on, and origin must not change.
        Vector rv = VectorUtils.rotateVector(v, origin.getYaw(), origin.getPitch());
        currentLocation = new Location(origin.getWorld(), origin.getX(), origin.getY(), origin.getZ()).add(rv.getX() / 100.0D, rv.getY() / 100.0D, rv.getZ() / 100.0D);
    }

    /**
     * Returns the live list, so changes made by the caller affect later traces.
     */
    public ArrayList getIgnoredMaterials() {
        return this.ignoredMaterials;
    }

    /**
     * Replacing the list does not turn off the built-in path, so these materials are skipped only
     * when stepping runs.
     */
    public void setIgnoredMaterials(ArrayList<Material> materials) {
        this.ignoredMaterials = materials;
    }

    /**
     * Adding a material turns off the built-in path for good, because that path never reads the
     * list; adding a duplicate changes nothing.
     */
    public void addIgnoredMaterial(Material material) {
        if (!ignoredMaterials.contains(material)) {
            modernTraceAllowed = false;
            ignoredMaterials.add(material);
        }
    }

    /**
     * Returns the live list, which the next trace call clears.
     */
    public ArrayList getTraversedLocations() {
        return this.traversedLocations;
    }

    public World getWorld() {
        return origin.getWorld();
    }

    public double getX() {
        return this.origin.getX();
    }

    public double getY() {
        return this.origin.getY();
    }

    public double getZ() {
        return this.origin.getZ();
    }

    public double getYaw() {
        return this.origin.getYaw();
    }

    public double getPitch() {
        return this.origin.getPitch();
    }

    public double getMaxDistance() {
        return this.maxDistance;
    }

    public void setMaxDistance(double maxDistance) {
        this.maxDistance = maxDistance;
    }

    public RaycastTarget getHitType() {
        return this.hitType;
    }

    public void setHitType(RaycastTarget type) {
        this.hitType = type;
    }

    public Entity getHitEntity() {
        return this.hitEntity;
    }

    public void setHitEntity(Entity en) {
        this.hitEntity = en;
    }

    public boolean hasHitEntity() {
        return hitEntity != null;
    }

    public Block getHitBlock() {
        return this.hitBlock;
    }

    public boolean hasHitBlock() {
        return hitBlock != null;
    }

    public void setHitBlock(Block block) {
        this.hitBlock = block;
    }

    public Location getHitLocation() {
        return this.hitLocation;
    }

    public void setHitLocation(Location loc) {
        this.hitLocation = loc;
    }

    public boolean hasHitLocation() {
        return hitLocation != null;
    }

    public boolean isShowingParticles() {
        return this.showParticles;
    }

    @Deprecated
    public void setShowParticles(boolean showParticles) {
        this.showParticles = showParticles;
    }

    @Deprecated
    public void setForceLegacyTrace(boolean forceLegacyTrace) {
        this.forceLegacyTrace = forceLegacyTrace;
    }

    public Entity getIgnoredEntity() {
        return this.ignoredEntity;
    }

    public void setIgnoredEntity(Entity en) {
        this.ignoredEntity = en;
    }
}
