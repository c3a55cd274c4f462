/*
 * Keeps per-player movement, timing and check state, refreshed by repeated calls to updateMovement
 * and updateInWater. Each updateMovement call samples the player's position, derives total,
 * horizontal and vertical speed from the nanosecond gap since the previous completed call, and
 * refreshes cached ground, hang and surround values built from downward ray traces and block
 * lookups. The getters return those cached values until the next update. Action timestamps written
 * through setActionTime are tested by isActionRecent against a window in milliseconds, and checks
 * are stored by name in a synchronized map. teleportBack moves the player to the last recorded
 * ground spot, or to a ray-traced fallback, always on the primary server thread.
 */
package dev.lone.wraith.main;

import dev.lone.wraith.Main;
import dev.lone.wraith.NMS.Blocks.Blocks;
import dev.lone.wraith.NMS.Player.PlayerNMS;
import dev.lone.wraith.NMS.RayTrace.RayTrace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.Nullable;

public class PlayerData {

    UUID uuid;
    public boolean enabled = false;
    boolean exempt;
    long exemptSince;
    /**
     * Wall-clock milliseconds. recentlyJoined measures its 6-second grace period from here, and
     * markJoined restarts it.
     */
    long connectTime = System.currentTimeMillis();
    /**
     * These action timestamps, and the private ones below, hold System.nanoTime values, not
     * wall-clock millis. In this class they are written only through setActionTime and read only
     * through isActionRecent.
     */
    long teleportTime;
    long fallDamageTime;
    long tramplingTime;
    long deathTime;
    long attackedTime;
    long gotAttackedTime;
    long inAirFallDamageTime;
    long joinTime;
    long glidingTime;

    private long placedWaterBucketTime;
    private long armSwingTime;

    /**
     * resetAction(FALL_DAMAGE) sets this back to 0.0 along with the fall damage timestamp.
     */
    double fallDistance = 0.0;
    BlockFace blockFace;

    int clicks;
    int averageCps;
    /**
     * Holds Integer samples. updateAverageCps averages them and trimCpsSamples empties the
     * list.
     */
    List cpsSamples = Collections.synchronizedList(new ArrayList());
    private boolean hovering;
    private boolean swimming;
    private int violationCount;
    private Location lastLocation;
    private boolean clientOnGround;
    private Vector velocity;
    private boolean climbing;
    private double groundDistance;
    private double centerGroundDistance;
    private double hangDistance;
    private boolean onSolidBlock;
    private boolean surrounded;
    private RayTrace.EntityCollisionType entityCollisionType;
    private boolean chunkCheckEnabled;
    private boolean chunkLoaded;
    private Location lastChunkLocation;
    private boolean inWater;
    private long wasClimbingTime;
    private long onSolidBlockTime;
    private long attackedThroughWallsTime;
    private double speed;
    private double verticalSpeed;
    private double horizontalSpeed;
    private long lastUpdateTime;
    private Vector lastPosition;
    public Player player;
    private Location groundLocation;

    /**
     * Keyed by check name. addCheck replaces any existing entry under the same name, because
     * Map.put overwrites.
     */
    private final Map<String, Check> checks = Collections.synchronizedMap(new HashMap());

    /**
     * Seeds lastPosition and lastUpdateTime so the first updateMovement measures from construction
     * time. The zero velocity makes isStationary true until then.
     */
    public PlayerData(Player player)
    {
        this.player = player;
        uuid = player.getUniqueId();
        lastUpdateTime = System.nanoTime();
        lastPosition = player.getLocation().toVector();
        velocity = new Vector(0,0,0);
    }

    /**
     * Sets only player and uuid, and leaves both null if the player is not online. lastPosition
     * and velocity also stay null. updateMovement seeds the position on its first run, and
     * isStationary and the deprecated velocity checks treat a null velocity as standing still.
     */
    public PlayerData(UUID uuid)
    {
        this.player = Bukkit.getPlayer(uuid);
        if (player == null)
            return;
        this.uuid = player.getUniqueId();
    }

    public void setPlayer(Player player)
    {
        this.player = player;
    }

    @Nullable
    public Player getPlayer()
    {
        return player;
    }

    /**
     * Skipped while offline or within the join grace period, so isInWater keeps its previous
     * value.
     */
    public void updateInWater()
    {
        if (!player.isOnline()
                || recentlyJoined())
            return;
        inWater = checkInWater();
    }

    /**
     * Until the first call that gets past the early returns, the speed, ground, hang and surround
     * getters return their field defaults. An early return leaves lastUpdateTime untouched, so the
     * next full run divides by the whole gap since the last completed update.
     */
    public void updateMovement()
    {
        if (!player.isOnline()
                || recentlyJoined())
            return;

        if (player.getGameMode() == GameMode.CREATIVE)
            return;

        // Clearing lastPosition means the first update after the join window seeds it from the
        // current position, which gives zero speed instead of a jump across the join.
        if (isActionRecent(PlayerAction.JOIN, 3000))
        {
            lastPosition = null;
            return;
        }

        // Elapsed time in nanoseconds. Dividing by 1e6 and then 1e3 below turns it into seconds,
        // so speed is in blocks per second. For example, 0.5 blocks moved over 50,000,000 ns (0.05
        // s) gives 10.0.
        long time = (System.nanoTime() - this.lastUpdateTime);

        Vector newVec = player.getLocation().toVector();

        if (this.lastPosition == null)
            this.lastPosition = newVec.clone();

        speed = lastPosition.distance(newVec) / (time / 1000000.0f / 1000.0f);
        // This is the displacement since the previous update, not a per-second rate, so the
        // thresholds in the velocity checks further down are per update.
        velocity = newVec.clone().subtract(lastPosition);
        // This must run before any isOnSolidBlock call below, because calculateHangDistance
        // rewrites the onSolidBlock flag as a side effect.
        hangDistance = calculateHangDistance();
        surrounded = isSurroundedPartially();
        centerGroundDistance = calculateGroundDistanceCenter();
        groundDistance = calculateGroundDistanceWide();
        updateAverageCps();
        climbing = isClimbingOrInWater();
        if (climbing)
            setActionNow(PlayerAction.WAS_CLIMBING_ANY_OR_WATER);
        // Records a point one block above the feet while the center probes touch ground, outside a
        // vehicle and without the hang probes' solid flag. teleportBack returns the player to this
        // spot, and nothing in this class ever clears it.
        if (centerGroundDistance == 0.0
                && !isOnSolidBlock()
                && !player.isInsideVehicle())
            groundLocation = player.getLocation().add(0,1,0);
        if (groundDistance == 0.0
                && !isOnSolidBlock())
            setActionNow(PlayerAction.ON_SOLID_BLOCK);

        // horizontalOnly keeps the new X and Z with the old Y, so this rate covers X/Z movement only.
        Vector horizontalOnly = newVec.clone();
        horizontalOnly.setY(lastPosition.getY());
        horizontalSpeed = lastPosition.distance(horizontalOnly) / (time /  1000000.0f / 1000.0f);

        // verticalOnly keeps the old X and Z with the new Y, so this rate covers Y movement only.
        Vector verticalOnly = newVec.clone();
        verticalOnly.setX(lastPosition.getX());
        verticalOnly.setZ(lastPosition.getZ());
        verticalSpeed = lastPosition.distance(verticalOnly) / (time / 1000000.0f / 1000.0f);

        // The location is read again rather than reusing newVec. lastUpdateTime is stamped after
        // all the probes, so their cost is excluded from the next elapsed time.
        lastPosition = player.getLocation().toVector();

        this.lastUpdateTime = System.nanoTime();
    }

    /**
     * Any change of exemption discards the running clicks-per-second average.
     */
    public void setExempt(boolean exempt)
    {
        this.exempt = exempt;
        if (exempt)
            this.exemptSince = System.currentTimeMillis();
        averageCps = 0;
    }

    public boolean isExemptExpired()
    {
        // 180*1000 = 180,000 ms, so exemption expires after three minutes. When exempt is false
        // this is always false, whatever exemptSince holds.
        return exempt && (System.currentTimeMillis() - exemptSince > 180*1000);
    }

    public boolean recentlyJoined()
    {
        return System.currentTimeMillis() - connectTime < 6000;
    }

    public boolean hasCheck(String name)
    {
        return checks.containsKey(name);
    }

    @Nullable
    public Check getCheck(String name)
    {
        return checks.get(name);
    }

    public void ifCheckPresent(String name, Consumer<Check> function)
    {
        if(hasCheck(name))
            function.accept(checks.get(name));
    }

    @Deprecated
    public void addCheck(Class<?> check, String name)
    {
        // Only this branch uses isAssignableFrom, so subclasses of SamplingHackCheck also map to
        // FlyCheck. The other branches need the exact class. A class that matches none of them
        // adds nothing.
        if (SamplingHackCheck.class.isAssignableFrom(check))
            checks.put(name, new FlyCheck(this));
        else if (MovementCheck.class.equals(check))
            checks.put(name, new WaterCheck(this));
        else if (AirborneHack.class.equals(check))
            checks.put(name,  new ClimbCheck(this));
        else if (VehicleSamplingCheck.class.equals(check))
            checks.put(name, new VehicleCheck(this));
        else if (KillauraLearner.class.equals(check))
            checks.put(name, new KillAuraCheck(this));
    }

    public void removeCheck(String name)
    {
        checks.remove(name);
    }

    /**
     * An action constant with no case here is silently ignored, and isActionRecent would then
     * compare against 0.
     */
    public void setActionTime(PlayerAction actionType, long time) {
        switch (actionType) {
            case TELEPORT -> teleportTime = time;
            case FALL_DAMAGE -> fallDamageTime = time;
            case TRAMPLING -> tramplingTime = time;
            case DEATH -> deathTime = time;
            case GOT_ATTACKED -> gotAttackedTime = time;
            case IN_AIR_FALL_DAMAGE -> inAirFallDamageTime = time;
            case JOIN -> joinTime = time;
            case GLIDING -> glidingTime = time;
            case ATTACKED -> attackedTime = time;
            case PLACED_WATER_BUCKET -> placedWaterBucketTime = time;
            case ARM_SWING_ANIMATION -> armSwingTime = time;
            case WAS_CLIMBING_ANY_OR_WATER -> wasClimbingTime = time;
            case ON_SOLID_BLOCK -> onSolidBlockTime = time;
            case ATTACKED_THROUGH_WALLS -> attackedThroughWallsTime = time;
        }
    }

    public void setActionNow(PlayerAction actionType) {
        setActionTime(actionType, System.nanoTime());
    }

    /**
     * Stores 0 as the timestamp. Resetting FALL_DAMAGE also clears the accumulated fall distance,
     * so both start fresh.
     */
    public void resetAction(PlayerAction actionType) {
        setActionTime(actionType, 0);

        if (actionType == PlayerAction.FALL_DAMAGE)
            setFallDistance(0.0d);
    }

    public void resetAllActions() {
        for (PlayerAction actionType : PlayerAction.values()) {
            setActionTime(actionType, 0);
        }
    }

    /**
     * Gets its result by comparing the nanoTime difference with millis converted to nanoseconds.
     * For example, a window of 3000 ms becomes 3,000,000,000 ns.
     */
    public boolean isActionRecent(PlayerAction actionType, long millis) {
        long lastTime = 0;

        switch (actionType) {
            case TELEPORT -> lastTime = teleportTime;
            case FALL_DAMAGE -> lastTime = fallDamageTime;
            case TRAMPLING -> lastTime = tramplingTime;
            case DEATH -> lastTime = deathTime;
            case GOT_ATTACKED -> lastTime = gotAttackedTime;
            case IN_AIR_FALL_DAMAGE -> lastTime = inAirFallDamageTime;
            case JOIN -> lastTime = joinTime;
            case GLIDING -> lastTime = glidingTime;
            case ATTACKED -> lastTime = attackedTime;
            case PLACED_WATER_BUCKET -> lastTime = placedWaterBucketTime;
            case ARM_SWING_ANIMATION -> lastTime = armSwingTime;
            case WAS_CLIMBING_ANY_OR_WATER -> lastTime = wasClimbingTime;
            case ON_SOLID_BLOCK -> lastTime = onSolidBlockTime;
            case ATTACKED_THROUGH_WALLS -> lastTime = attackedThroughWallsTime;
        }

        return System.nanoTime() - lastTime < TimeUnit.MILLISECONDS.toNanos(millis);
    }

    public boolean isActionRecentByDefault(PlayerAction actionType) {
        return isActionRecent(actionType, actionType.getDefaultMillis());
    }

    public boolean isAnyActionRecent(PlayerAction ...actionType) {
        return isAnyActionRecentWithin(-1, actionType);
    }

    /**
     * A millis value of -1 is a sentinel meaning each action uses its own getDefaultMillis window.
     * Any other value applies that one window to all of them. Returns on the first recent action,
     * and returns false for an empty argument list.
     */
    public boolean isAnyActionRecentWithin(long millis, PlayerAction ...actionType) {
        for (PlayerAction action : actionType) {
            if (isActionRecent(action, millis == -1 ? action.getDefaultMillis() : millis))
                return true;
        }

        return false;
    }

    public static boolean isFlightExempt(Player p) {
        return isMovementExempt(p, false);
    }

    /**
     * Any single condition exempts. Gliding and levitation are consulted only when
     * Main.isVersion18R3 is false, and slow falling only when Main.isAtLeast113 is true.
     */
    public static boolean isMovementExempt(Player p, boolean ignoreSpeedPotion) {
        if (p.getGameMode() == GameMode.CREATIVE
                || p.getGameMode() == GameMode.SPECTATOR)
            return true;

        if (p.getAllowFlight())
            return true;

        if (!Main.isVersion18R3 && p.isGliding())
            return true;
        if (Main.isAtLeast113 && p.hasPotionEffect(PotionEffectType.SLOW_FALLING))
            return true;
        if (!Main.isVersion18R3 && p.hasPotionEffect(PotionEffectType.LEVITATION))
            return true;

        if (p.hasPotionEffect(PotionEffectType.JUMP))
            return true;

        // Callers that judge speed separately can pass true to keep a speed effect from exempting
        // the player.
        if (!ignoreSpeedPotion && p.hasPotionEffect(PotionEffectType.SPEED))
            return true;


        return false;
    }

    public boolean isExemptFromFlight() {
        return isFlightExempt(player);
    }

    public BlockFace getBlockFace() {
        return blockFace;
    }

    public void setBlockFace(BlockFace face) {
        blockFace = face;
    }

    public int getClicks() {
        return clicks;
    }

    public void setClicks(int clicks) {
        this.clicks = clicks;
    }

    public void incrementClicks() {
        clicks++;
    }

    public void addCpsSample(int cps) {
        cpsSamples.add(cps);
    }

    public int getAverageCps() {
        return averageCps;
    }

    /**
     * An empty list returns 0 and leaves averageCps at its previous value. Otherwise the average
     * uses integer division, which truncates. For example, samples 7, 8 and 10 give 25 / 3 = 8.
     */
    public int updateAverageCps() {
        if (cpsSamples.size() == 0)
            return 0;
        int total = 0;
        Iterator<Integer> it = cpsSamples.iterator();
        while (it.hasNext()) {
            total += it.next();
        }
        averageCps = total / cpsSamples.size();
        return averageCps;
    }

    /**
     * This does not cut the list down to ten. Once an eleventh sample arrives, the whole list is
     * emptied and averaging starts over.
     */
    public void trimCpsSamples() {
        if (cpsSamples.size() > 10) {
            cpsSamples.clear();
        }
    }

    public boolean isHovering() {
        return hovering;
    }

    public void setHovering(boolean hovering) {
        this.hovering = hovering;
    }

    public boolean isSwimming() {
        return swimming;
    }

    public void setSwimming(boolean swimming) {
        this.swimming = swimming;
    }

    public int getViolationCount() {
        return violationCount;
    }

    public void setViolationCount(int violationCount) {
        this.violationCount = violationCount;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(Location location) {
        lastLocation = location;
    }

    public double getSpeed() {
        return speed;
    }

    public double getVerticalSpeed() {
        return verticalSpeed;
    }

    public double getHorizontalSpeed() {
        return horizontalSpeed;
    }

    public boolean hasMovedBlock() {
        return hasMovedBlockFrom(player.getLocation());
    }

    /**
     * Compares whole block coordinates against lastLocation. Movement inside one block returns
     * false, and a null on either side also returns false.
     */
    public boolean hasMovedBlockFrom(Location from) {
        if (from == null || lastLocation == null)
            return false;
        return lastLocation.getBlockX() != from.getBlockX()
                || lastLocation.getBlockY() != from.getBlockY()
                || lastLocation.getBlockZ() != from.getBlockZ();
    }

    /**
     * Exact double comparison of the coordinates, so any change at all counts as movement. A null
     * on either side returns false.
     */
    public boolean hasMovedFrom(Location from) {
        if (from == null || lastLocation == null)
            return false;
        return lastLocation.getX() != from.getX()
                || lastLocation.getY() != from.getY()
                || lastLocation.getZ() != from.getZ();
    }

    @Deprecated
    public boolean isMovingVerticallyNormal() {
        // The velocity Y is the per-update displacement. A null velocity, which only happens after
        // the UUID constructor, counts as normal.
        if (getVelocity() == null)
            return true;
        return getVelocity().getY() >= -0.2f
                && getVelocity().getY() <= 0.6;
    }

    @Deprecated
    public boolean isVerticallyStill() {
        if (getVelocity() == null)
            return true;
        return getVelocity().getY() >= -0.05f
                && getVelocity().getY() <= 0.05f;
    }

    /**
     * Both ground checks allow 0.05 blocks of slack above the traced surface.
     */
    public boolean isOnGround() {
        return groundDistance <= 0.05;
    }

    public boolean isCenterOnGround() {
        return centerGroundDistance <= 0.05;
    }

    public boolean isClientOnGround() {
        return clientOnGround;
    }

    public void setClientOnGround(boolean clientOnGround) {
        this.clientOnGround = clientOnGround;
    }

    public double getFallDistance() {
        return fallDistance;
    }

    public void setFallDistance(double fallDistance) {
        this.fallDistance = fallDistance;
    }

    public Vector getVelocity() {
        return velocity;
    }

    public boolean isStationary() {
        if (velocity == null)
            return true;
        return velocity.getX() == 0 && velocity.getY() == 0 && velocity.getZ() == 0;
    }

    public Location getGroundLocation()
    {
        return groundLocation;
    }

    public double getGroundDistance() {
        return groundDistance;
    }

    public void setGroundDistance(double groundDistance) {
        this.groundDistance = groundDistance;
    }

    public double getCenterGroundDistance() {
        return centerGroundDistance;
    }

    public double getHangDistance() {
        return hangDistance;
    }

    public boolean isOnSolidBlock() {
        return onSolidBlock;
    }

    public boolean isSurrounded() {
        return surrounded;
    }

    public boolean wearsDepthStriderBoots() {
        return hasDepthStrider(player.getInventory().getBoots());
    }

    public static boolean hasDepthStriderBoots(Player player) {
        return hasDepthStrider(player.getInventory().getBoots());
    }

    /**
     * Returns false for a null item, air, or an item without meta before it looks for the
     * enchantment.
     */
    private static boolean hasDepthStrider(ItemStack is) {
        return is != null
                && is.getType() != Material.AIR
                && is.hasItemMeta()
                && is.getItemMeta().hasEnchant(Enchantment.DEPTH_STRIDER);
    }

    public static boolean hasElytra(Player p) {
        // On the 1.8 R3 server version this always returns false, because elytra checks are
        // skipped there.
        if (!Main.isVersion18R3 && p.getInventory().getChestplate() != null
                && p.getInventory().getChestplate().getType() == Material.ELYTRA)
            return true;
        return false;
    }

    public boolean isWearingElytra() {
        if (!Main.isVersion18R3 && player.getInventory().getChestplate() != null
                && player.getInventory().getChestplate().getType() == Material.ELYTRA)
            return true;
        return false;
    }

    public static boolean hasDolphinsGrace(Player p) {
        return Main.isAtLeast113 && p.hasPotionEffect(PotionEffectType.DOLPHINS_GRACE);
    }

    public boolean isChunkCheckEnabled() {
        return chunkCheckEnabled;
    }

    public void setChunkCheckEnabled(boolean chunkCheckEnabled) {
        this.chunkCheckEnabled = chunkCheckEnabled;
    }

    public Location getLastChunkLocation() {
        return lastChunkLocation;
    }

    public void setLastChunkLocation(Location loc) {
        this.lastChunkLocation = loc;
    }

    /**
     * Reports true when the check is disabled or no chunk location is set. The loaded state is
     * looked up again only after the player has moved to another block since lastLocation;
     * otherwise the cached answer is reused.
     */
    public boolean isLastChunkLoaded() {
        if (!chunkCheckEnabled)
            return true;
        if (lastChunkLocation == null)
            return true;

        if (!hasMovedBlock())
            return chunkLoaded;
        // The arithmetic shift by 4 floors block coordinates to chunk coordinates. For example,
        // block x 37 gives chunk 2, and block x -1 gives chunk -1.
        chunkLoaded = lastChunkLocation.getWorld().isChunkLoaded(lastChunkLocation.getBlockX() >> 4, lastChunkLocation.getBlockZ() >> 4);
        return chunkLoaded;
    }

    public boolean isInWater() {
        return inWater;
    }

    public boolean checkInWater() {
        // Only boats are special-cased. A player riding any other vehicle still falls through to
        // the PlayerNMS water test.
        if (player.isInsideVehicle()) {
            // Let's assume vehicle isn't in water here.
            if (player.getVehicle().getType() == EntityType.BOAT)
                return false;
        }
        return PlayerNMS.isInWater(player);
    }

    public void teleportBack() {
        try {

            Location backLoc = groundLocation; //Logic is in movement update if player isn't on solid ground

            if (backLoc == null) { //Fallback: ray trace down to the ground

                // The fallback traces from the player's position straight down to y = 1.
                Location checkLoc = player.getLocation().clone();
                checkLoc.setY(1);

                Vector hit = RayTrace.rayTraceBetween(player.getLocation(), checkLoc);

                if (hit == null)
                    return;

                backLoc = hit.toLocation(player.getLocation().getWorld());

                // Location.add changes backLoc itself, so this moves it down one block to test the
                // block under the hit point. The add on the following line moves it back up, onto
                // the top of that block.
                if (!backLoc.add(0,-1,0).getBlock().getType().isSolid())
                    return; //Failsafe if under world or if mid air.

                backLoc.add(0,1,0); //Get back above block we are teleporting to
                System.out.println(backLoc.getBlock());
            }



            // Bukkit teleport calls belong on the primary thread. From any other thread, the same
            // logic is handed to TaskRunner.runSync using an effectively final copy of the
            // location.
            if (Bukkit.isPrimaryThread()) {
                if (player.isInsideVehicle()) {
                    Entity vehicle = player.getVehicle();
                    // The rider is ejected first, so the vehicle and the player are teleported as
                    // two separate entities to the same spot.
                    vehicle.eject();
                    vehicle.teleport(backLoc);
                    player.teleport(backLoc);
                } else {
                    player.teleport(backLoc);
                }
            } else {

                final Location finalBackLoc = backLoc;

                TaskRunner.runSync(() -> {
                    if (player.isInsideVehicle()) {
                        Entity vehicle = player.getVehicle();
                        vehicle.eject();
                        vehicle.teleport(finalBackLoc);
                        player.teleport(finalBackLoc);
                    } else {
                        player.teleport(finalBackLoc);
                    }
                });
            }
            if (Main.debug)
                System.out.println("Teleported back " + player.getName());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 in water. Otherwise it probes four corners at ±0.35 blocks and returns the first
     * probe that is at most 0.1 above ground. If none is that close, it returns the last corner's
     * distance, not the smallest. For example, probes of 0.8, 0.6, 0.7 and 0.9 give 0.9.
     */
    public double calculateGroundDistanceWide() {

        if (isInWater()) //Do not check ground distance while swimming
            return 0.0;

        double lowestRay = 0.0;

        Location checkLoc = player.getLocation().clone();

        double ray1 = rayDistanceAbove(checkLoc, new Vector(0.35, 0.0, 0.35));
        if (ray1 <= 0.1f)
            return ray1;

        double ray2 = rayDistanceAbove(checkLoc, new Vector(-0.35, 0.0, -0.35));
        if (ray2 <= 0.1f)
            return ray2;

        double ray3 = rayDistanceAbove(checkLoc, new Vector(-0.35, 0.0, 0.35));
        if (ray3 <= 0.1f)
            return ray3;

        double ray4 = rayDistanceAbove(checkLoc, new Vector(0.35, 0.0, -0.35));
        if (ray4 <= 0.1f)
            return ray4;

        return ray4;
    }

    /**
     * Probes corners at ±0.2 blocks. A negative first probe returns 0. After that it returns the
     * first later probe that is greater than the first one, otherwise the first one. For example,
     * probes of 0.0, 0.5, 0.3 and 0.2 give 0.5.
     */
    public double calculateGroundDistanceCenter() {
        Location checkLoc = player.getLocation().clone();

        double high = 0.0;

        double ray1 = rayDistanceAbove(checkLoc, new Vector(0.2, 0.0, 0.2));
        if (high > ray1)
            return high;

        double ray2 = rayDistanceAbove(checkLoc, new Vector(-0.2, 0.0, -0.2));
        if (ray2 > ray1)
            return ray2;

        double ray3 = rayDistanceAbove(checkLoc, new Vector(-0.2, 0.0, 0.2));
        if (ray3 > ray1)
            return ray3;

        double ray4 = rayDistanceAbove(checkLoc, new Vector(0.2, 0.0, -0.2));
        if (ray4 > ray1)
            return ray4;

        return ray1;
    }

    /**
     * Starts one block above the feet, shifted by dir, and traces down to y = 0. With a hit, the
     * traced length minus 1 is the height of the feet above the surface. For example, feet at 66.5
     * and ground at 64.0 give 3.5 - 1 = 2.5. With no hit, it returns the start height, which is
     * the full distance to y = 0.
     */
    private double rayDistanceAbove(Location checkLoc, Vector dir) { //0 is on ground
        Location rayStart = checkLoc.clone();

        rayStart.setY(rayStart.getY() + 1);
        rayStart.add(dir);

        Location rayEnd = rayStart.clone();
        rayEnd.add(0, -rayStart.getY(), 0);

        Vector vector = RayTrace.rayTraceBetween(rayStart, rayEnd);

        if (vector == null) {
            return rayStart.getY();
        }
        return vector.distance(rayStart.toVector()) - 1.0;
    }

    /**
     * Returns the first corner whose hang distance is negative. Otherwise it returns the fourth
     * corner's value. Each probe overwrites onSolidBlock, so after this call the flag reflects the
     * last probe that ran.
     */
    private double calculateHangDistance() {

        Location checkLoc = player.getLocation().clone();
        double ray1 = hangDistanceAt(checkLoc, new Vector(0.35, 0.0, 0.35));

        if (ray1 < 0.0f)
            return ray1;

        double ray2 = hangDistanceAt(checkLoc, new Vector(-0.35, 0.0, -0.35));

        if (ray2 < 0.0f)
            return ray2;

        double ray3 = hangDistanceAt(checkLoc, new Vector(-0.35, 0.0, 0.35));

        if (ray3 < 0.0f)
            return ray3;

        double ray4 = hangDistanceAt(checkLoc, new Vector(0.35, 0.0, -0.35));

        if (ray4 < 0.0f)
            return ray4;

        return ray4;
    }

    /**
     * Returns 0 and clears onSolidBlock when the offset point or the feet block is solid, or when
     * neither of the two blocks under the offset point is solid.
     */
    private double hangDistanceAt(Location checkLoc, Vector dir) {
        final Location rayStart = checkLoc.clone();

        rayStart.add(dir);

        if (Blocks.isSolid(rayStart.getChunk(), new Vector(rayStart.getBlockX(), rayStart.getBlockY(), rayStart.getBlockZ()))
                || checkLoc.getBlock().getType().isSolid()) { //Prevent checks below inside solid blocks
            onSolidBlock = false;
            return 0;
        }

        if (Blocks.isAnySolid(rayStart.getChunk(), new Vector(rayStart.getBlockX(), rayStart.getBlockY() - 1, rayStart.getBlockZ()),
                new Vector(rayStart.getBlockX(), rayStart.getBlockY() - 2, rayStart.getBlockZ()))) {
            Location checkStart = rayStart.clone();
            checkStart.setY(checkStart.getBlockY());
            // Climbs the trace start upward, one block at a time, until it sits in a non-solid
            // block, so the trace never begins inside a solid block.
            while (Blocks.isSolidAt(checkStart)) {
                checkStart.setY(checkStart.getY() + 1);
            }

            Location rayEnd = rayStart.clone();
            rayEnd.add(0, -1, 0);

            Vector vector = RayTrace.rayTraceBetween(checkStart, rayEnd, false);

            if (vector == null)
                return 0;

            // While the hit is still above the feet and lands in a non-solid spot, the start is
            // lowered by 0.5 and the trace is repeated. A missed trace gives 0. When the hit point
            // itself is solid, the loop can end with the hit above the feet, which makes the
            // result negative.
            while (vector.getY() > rayStart.getY() && !Blocks.isSolidAt(vector.toLocation(checkStart.getWorld()))) {
                checkStart.setY(checkStart.getY() - 0.5);

                vector = RayTrace.rayTraceBetween(checkStart, rayEnd);
                if (vector == null)
                    return 0;
            }

            onSolidBlock = true;
            // This is the feet height minus the hit height, so 0.5 means the surface lies half a
            // block below the feet.
            return rayStart.getY() - vector.getY();


        }

        onSolidBlock = false;
        return 0.0;
    }

    /**
     * Counts air among the eight horizontal neighbours at feet level. The result is true only for
     * 1 to 7 air blocks, which is neither fully open nor fully enclosed.
     */
    private boolean isSurroundedPartially() {
        Location location = player.getLocation();
        int total = 0;
        if (Blocks.isAirAtOffset(location, -1, 0, 0)) total++;
        if (Blocks.isAirAtOffset(location, 1, 0, 0)) total++;
        if (Blocks.isAirAtOffset(location, 0, 0, -1)) total++;
        if (Blocks.isAirAtOffset(location, 0, 0, 1)) total++;
        if (Blocks.isAirAtOffset(location, 1, 0, -1)) total++;
        if (Blocks.isAirAtOffset(location, 1, 0, 1)) total++;
        if (Blocks.isAirAtOffset(location, -1, 0, -1)) total++;
        if (Blocks.isAirAtOffset(location, -1, 0, 1)) total++;
        return total > 0 && total < 8;
    }

    public boolean isSwimmingNMS() {
        return PlayerNMS.isSwimming(player);
    }
    public boolean isCrawlingNMS() {
        return PlayerNMS.isCrawling(player);
    }

    public boolean isHighAboveClimbing() {
        // centerGroundDistance is the value cached by the last updateMovement, while the climbable
        // test reads the current location.
        return centerGroundDistance >= 2 && Blocks.isClimbableAt(player.getLocation());
    }
    public boolean isHighAboveLiquid() {
        return centerGroundDistance >= 2
                && !Blocks.isClimbableAt(player.getLocation())
                && PlayerNMS.isInWater(player);
    }

    public boolean isClimbingOrInWater() {
        return Blocks.isClimbableAt(player.getLocation()) || PlayerNMS.isInWater(player);
    }

    public boolean isClimbing()
    {
        return climbing;
    }

    public boolean isOnVehicleOverSolid() {
        // Tests the block one below the vehicle's location, not below the player.
        return player.isInsideVehicle()
                && Blocks.isSolidRelative(player.getVehicle().getLocation(),
                0, -1, 0);
    }

    @Deprecated
    public boolean isBelowWorld() {
        return player.getLocation().getY() < 0;
    }

    public boolean isRidingHorse() {
        return player.isInsideVehicle() && player.getVehicle().getType() == EntityType.HORSE;
    }

    public boolean hasKnockbackItem() {
        // Only items that have meta are checked, and among those only one carrying the knockback
        // enchantment returns true.
        ItemStack is = player.getEquipment().getItemInHand();
        if (is.getType() != Material.AIR && is.hasItemMeta()) {
            return is.getItemMeta().hasEnchants() && is.getItemMeta().hasEnchant(Enchantment.KNOCKBACK);
        }
        return false;
    }

    public void markJoined() {
        // Restarts the 6-second window that makes updateMovement and updateInWater skip their
        // work.
        this.connectTime = System.currentTimeMillis();
    }
}
