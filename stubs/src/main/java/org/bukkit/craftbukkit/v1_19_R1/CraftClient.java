// Part of the stand-in CraftBukkit server: the clients' side of the connection and the server's handling of what they
// send. Each client verb of the console builds the packet(s) a 1.19 client sends (ProtocolLib field layout), hands them
// to the ProtocolLib listeners, and, unless one cancelled them, the server acts as vanilla/CraftBukkit does and fires
// the Bukkit events:
//   move <name> <x> <y> <z> [<yaw> <pitch>] [ground|air]   position (and look) packet; moved too quickly / wrongly, fall damage
//   spawn <EntityType> <x> <y> <z>                          (server) an entity appears
//   attack <name> <target> [noswing]                        use-entity attack + swing (none: noswing); target: player name, entity id or type
//   dig <name> <x> <y> <z>                                  block dig start/stop; the block breaks
//   place <name> <x> <y> <z> <Material>                     the player places the block (holding it)
//   setblock <x> <y> <z> <Material>                         (server) sets a block
//   piston <x> <y> <z> <face> extend|retract                (server) the piston at x y z pushes/pulls towards face
//   payload <name> <channel> <text>                         plugin message (minecraft:register registers channels)
//   fly <name> on|off                                       the client's abilities packet (start/stop flying)
//   click <name> <slot>                                     left click on a slot of the open inventory
//   tab <name> <text>                                       the client asks for completions of what it typed
//   latency <name> <ms> [<reply ms>]                        the client's ping, and how fast it really answers transactions
//   ride <name> <target>                                    (server) the player gets on the vehicle (as after using it)
//   steer <name> <x> <y> <z>                                the rider's steer packet, then its vehicle move: vehicle and riders go to x y z
package org.bukkit.craftbukkit.v1_19_R1;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.MinecraftKey;
import com.comphenix.protocol.wrappers.WrappedEnumEntityUseAction;
import io.netty.buffer.Unpooled;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.craftbukkit.v1_19_R1.block.CraftBlockState;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRegisterChannelEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

/**
 * Acts on each verb's packets at once, without the game's per-tick bookkeeping such as counting
 * move packets per tick or tracking block-breaking progress, so several checks below differ from a
 * real server.
 */
final class CraftClient {
    /** Squared distance within which players can reach blocks and entities (6 blocks). */
    private static final double MAX_INTERACTION_DISTANCE = 36.0;
    private static final double MOVED_WRONGLY_THRESHOLD = 0.0625;
    private static final float MOVED_TOO_QUICKLY_MULTIPLIER = 10;
    private static final double STEP_HEIGHT = 0.6;

    private final CraftServer server;
    private final org.apache.logging.log4j.Logger connectionLog = org.apache.logging.log4j.LogManager.getLogger("net.minecraft.server.network.PlayerConnection");

    CraftClient(CraftServer server) {
        this.server = server;
    }

    private static ProtocolManager protocol() {
        return ProtocolLibrary.getProtocolManager();
    }

    /** Hands a client packet to the ProtocolLib listeners; false if one cancelled it. */
    private static boolean receive(CraftPlayer player, PacketContainer packet) {
        return protocol().receiveClientPacket(player, packet);
    }

    /** Runs a client verb; false if the verb is not one of them. */
    boolean handle(String verb, String line, String[] args) {
        switch (verb) {
            case "move":
                move(args);
                return true;
            case "spawn":
                spawn(args);
                return true;
            case "attack":
                attack(args);
                return true;
            case "dig":
                dig(args);
                return true;
            case "place":
                place(args);
                return true;
            case "setblock":
                setBlock(args);
                return true;
            case "piston":
                piston(args);
                return true;
            case "payload":
                payload(line, args);
                return true;
            case "fly":
                fly(args);
                return true;
            case "click":
                click(args);
                return true;
            case "latency":
                latency(args);
                return true;
            case "tab":
                tabComplete(line, args);
                return true;
            case "ride":
                ride(args);
                return true;
            case "steer":
                steer(args);
                return true;
            default:
                return false;
        }
    }

    /** What the client sends while it logs in: the login start packet with its name. */
    void onJoin(CraftPlayer player) {
        PacketContainer start = new PacketContainer(PacketType.Login.Client.START);
        start.getStrings().write(0, player.getName());
        start.getUUIDs().write(0, player.getUniqueId());
        receive(player, start);
    }

    /** latency <name> <ms> [<reply ms>]: the ping the server measures for the client, and how fast the client really answers. */
    private void latency(String[] args) {
        CraftPlayer player = server.requirePlayer(args[1]);
        if (player == null)
            return;
        player.setPing(Integer.parseInt(args[2]));
        player.setReplyDelay(args.length > 3 ? Integer.parseInt(args[3]) : -1);
    }

    /** What the client does with a server packet: it answers transactions (after its reply delay). */
    void onServerPacket(CraftPlayer player, PacketContainer packet) {
        if (packet.getType() == PacketType.Play.Server.TRANSACTION) {
            int windowId = packet.getIntegers().size() > 0 ? packet.getIntegers().read(0) : 0;
            short id = packet.getShorts().read(0);
            server.runLater(Math.max(1, Math.round(player.getReplyDelay() / 50.0)), () -> {
                if (!player.isOnline())
                    return;
                PacketContainer reply = new PacketContainer(PacketType.Play.Client.TRANSACTION);
                reply.getIntegers().write(0, windowId);
                reply.getShorts().write(0, id);
                reply.getBooleans().write(0, true);
                receive(player, reply);
            });
        }
    }

    // ---- movement ----

    private void move(String[] args) {
        CraftPlayer player = server.requirePlayer(args[1]);
        if (player == null)
            return;
        double x = Double.parseDouble(args[2]), y = Double.parseDouble(args[3]), z = Double.parseDouble(args[4]);
        int next = 5;
        boolean look = args.length > 6 && !isGroundWord(args[5]);
        float yaw = look ? Float.parseFloat(args[5]) : player.getLocation().getYaw();
        float pitch = look ? Float.parseFloat(args[6]) : player.getLocation().getPitch();
        if (look)
            next = 7;
        Location to = new Location(player.getWorld(), x, y, z, yaw, pitch);
        boolean onGround;
        if (args.length > next && isGroundWord(args[next]))
            onGround = args[next].equalsIgnoreCase("ground");
        else
            onGround = onGroundAt(player, to);

        PacketContainer packet = new PacketContainer(look ? PacketType.Play.Client.POSITION_LOOK : PacketType.Play.Client.POSITION);
        packet.getDoubles().write(0, x).write(1, y).write(2, z);
        packet.getFloat().write(0, look ? yaw : 0f).write(1, look ? pitch : 0f);
        packet.getBooleans().write(0, onGround).write(1, true).write(2, look);
        if (!receive(player, packet))
            return;
        handleMove(player, to, onGround);
    }

    private static boolean isGroundWord(String word) {
        return word.equalsIgnoreCase("ground") || word.equalsIgnoreCase("air");
    }

    /** Whether a player standing at the location would rest on a block. */
    private static boolean onGroundAt(CraftPlayer player, Location at) {
        Location old = player.getLocation();
        player.setPosition(at);
        boolean result = player.computeOnGround();
        player.setPosition(old);
        return result;
    }

    /** The server's side of a move packet (as the game's connection handler does, with CraftBukkit's move event). */
    private void handleMove(CraftPlayer player, Location to, boolean onGround) {
        // A rider's move is dropped whole here, while the game still takes the rotation from it;
        // non-finite coordinates are not refused, where the game disconnects the player.
        if (player.isDead() || player.isInsideVehicle())
            return;
        Location from = player.getLocation();
        double dx = to.getX() - from.getX(), dy = to.getY() - from.getY(), dz = to.getZ() - from.getZ();
        double distanceSquared = dx * dx + dy * dy + dz * dz;
        boolean creative = player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR;

        float speed = player.isFlying() ? player.getFlySpeed() * 20f : player.getWalkSpeed() * 10f;
        // CraftBukkit uses the abilities' internal speeds, half of what getWalkSpeed and
        // getFlySpeed report, times the move packets received since the last tick: at walk speed
        // 0.2 one packet allows max(100, (10*1*1)^2) = 100 there, while this line allows max(100,
        // (10*2)^2) = 400.
        double limit = Math.max(player.isGliding() ? 300 : 100, Math.pow(MOVED_TOO_QUICKLY_MULTIPLIER * speed, 2));
        double velocitySquared = player.getVelocity().lengthSquared();
        if (distanceSquared - velocitySquared > limit) {
            connectionLog.warn("{} moved too quickly! {},{},{}", player.getName(), dx, dy, dz);
            player.moveTo(from);
            return;
        }

        BoundingBox oldBox = player.getBoundingBox();
        boolean movedWrongly = false;
        if (player.getGameMode() != GameMode.SPECTATOR) {
            Vector moved = collide(player.getCraftWorld(), oldBox, new Vector(dx, dy, dz), player.isOnGround());
            double ex = to.getX() - (from.getX() + moved.getX());
            double ez = to.getZ() - (from.getZ() + moved.getZ());
            if (ex * ex + ez * ez > MOVED_WRONGLY_THRESHOLD && !creative) {
                movedWrongly = true;
                connectionLog.warn("{} moved wrongly!", player.getName());
            }
        }
        player.setPosition(to);
        if (player.getGameMode() != GameMode.SPECTATOR) {
            BoundingBox newBox = player.getBoundingBox();
            boolean oldFree = player.getCraftWorld().getCollisionBoxes(shrink(oldBox)).isEmpty();
            if ((movedWrongly && oldFree) || collidesWithAnythingNew(player.getCraftWorld(), oldBox, newBox)) {
                player.moveTo(from);
                return;
            }
        }
        player.setVelocity(new Vector(dx, dy, dz));
        boolean wasOnGround = player.isOnGround();
        player.setOnGround(onGround);

        // CraftBukkit measures from where the last move event left the player and adds the yaw and
        // pitch changes: two steps of 0.05 fire it there (0.01 > 1/256) but never here (0.0025
        // each), and turning 6 degrees in both yaw and pitch fires it there (12 > 10) but not
        // here.
        if (distanceSquared > 1.0 / 256 || Math.abs(to.getYaw() - from.getYaw()) > 10 || Math.abs(to.getPitch() - from.getPitch()) > 10) {
            PlayerMoveEvent event = new PlayerMoveEvent(player, from.clone(), to.clone());
            server.getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                player.setOnGround(wasOnGround);
                player.moveTo(from);
                return;
            }
            if (event.getTo() != null && !event.getTo().equals(to)) {
                player.teleport(event.getTo());
                return;
            }
        }
        checkFallDamage(player, dy, onGround);
    }

    private static BoundingBox shrink(BoundingBox box) {
        return box.clone().expand(-1e-7);
    }

    /** True if the new box overlaps a block shape that the old box did not overlap. */
    private static boolean collidesWithAnythingNew(CraftWorld world, BoundingBox oldBox, BoundingBox newBox) {
        List<BoundingBox> before = world.getCollisionBoxes(shrink(oldBox));
        for (BoundingBox box : world.getCollisionBoxes(shrink(newBox))) {
            boolean known = false;
            for (BoundingBox old : before)
                known |= old.getMin().equals(box.getMin()) && old.getMax().equals(box.getMax());
            if (!known)
                return true;
        }
        return false;
    }

    /** Fall distance grows while falling; on landing (as the client reports) it turns into fall damage. */
    private void checkFallDamage(CraftPlayer player, double dy, boolean onGround) {
        Block feet = player.getLocation().getBlock();
        // The game also clears the fall on other climbable blocks, such as scaffolding and
        // twisting or weeping vines; here only these types, looked up at the feet block, do.
        if (player.isFlying() || player.hasPotionEffect(PotionEffectType.SLOW_FALLING) || feet.getType() == Material.WATER
                || feet.getType() == Material.LADDER || feet.getType() == Material.VINE || feet.getType() == Material.COBWEB) {
            player.setFallDistance(0);
            return;
        }
        if (onGround) {
            // As the game does: the damage is taken while the fall distance is still set, then it is reset.
            float fallDistance = player.getFallDistance();
            Block below = player.getLocation().subtract(0, 0.2, 0).getBlock();
            // In the game Jump Boost lowers the 3-block allowance and hay bales and beds scale the
            // damage by 0.2 and 0.5; here only a slime block, unless sneaking, changes it. A
            // 5.5-block fall gives ceil(2.5) = 3.
            int damage = NumberConversions.ceil(fallDistance - 3.0);
            if (damage > 0 && (below.getType() != Material.SLIME_BLOCK || player.isSneaking()))
                player.applyDamage(new EntityDamageEvent(player, EntityDamageEvent.DamageCause.FALL, damage));
            player.setFallDistance(0);
        } else if (dy < 0) {
            player.setFallDistance((float) (player.getFallDistance() - dy));
        }
    }

    /** The game's entity movement with collisions: y first, then the larger horizontal axis, with a step up when blocked on the ground. */
    static Vector collide(CraftWorld world, BoundingBox box, Vector movement, boolean onGround) {
        Vector moved = collideOnce(world, box, movement);
        boolean blockedX = moved.getX() != movement.getX(), blockedZ = moved.getZ() != movement.getZ();
        boolean groundAfter = onGround || (moved.getY() != movement.getY() && movement.getY() < 0);
        // The game also tries rising straight up first and then moving across, keeping whichever
        // step attempt goes farther; only the combined up-and-across attempt is made here.
        if (groundAfter && (blockedX || blockedZ)) {
            Vector up = collideOnce(world, box, new Vector(movement.getX(), STEP_HEIGHT, movement.getZ()));
            Vector down = collideOnce(world, box.clone().shift(up.getX(), up.getY(), up.getZ()), new Vector(0, -up.getY() + movement.getY(), 0));
            Vector stepped = up.clone().add(down);
            if (horizontal(stepped) > horizontal(moved))
                return stepped;
        }
        return moved;
    }

    private static double horizontal(Vector v) {
        return v.getX() * v.getX() + v.getZ() * v.getZ();
    }

    private static Vector collideOnce(CraftWorld world, BoundingBox box, Vector movement) {
        BoundingBox area = box.clone().expand(Math.abs(movement.getX()) + 1e-7, Math.abs(movement.getY()) + 1e-7, Math.abs(movement.getZ()) + 1e-7);
        List<BoundingBox> blocks = world.getCollisionBoxes(area);
        BoundingBox moving = box.clone();
        double dy = clip(blocks, moving, 1, movement.getY());
        moving.shift(0, dy, 0);
        double dx, dz;
        if (Math.abs(movement.getX()) < Math.abs(movement.getZ())) {
            dz = clip(blocks, moving, 2, movement.getZ());
            moving.shift(0, 0, dz);
            dx = clip(blocks, moving, 0, movement.getX());
        } else {
            dx = clip(blocks, moving, 0, movement.getX());
            moving.shift(dx, 0, 0);
            dz = clip(blocks, moving, 2, movement.getZ());
        }
        return new Vector(dx, dy, dz);
    }

    /** How far the box can move along the axis (0 x, 1 y, 2 z) before it meets one of the blocks. */
    private static double clip(List<BoundingBox> blocks, BoundingBox box, int axis, double offset) {
        if (offset == 0)
            return 0;
        double eps = 1e-7;
        for (BoundingBox block : blocks) {
            double[] bMin = {block.getMinX(), block.getMinY(), block.getMinZ()}, bMax = {block.getMaxX(), block.getMaxY(), block.getMaxZ()};
            double[] min = {box.getMinX(), box.getMinY(), box.getMinZ()}, max = {box.getMaxX(), box.getMaxY(), box.getMaxZ()};
            boolean overlapsOthers = true;
            for (int other = 0; other < 3; other++)
                if (other != axis)
                    overlapsOthers &= bMax[other] - eps > min[other] && bMin[other] + eps < max[other];
            if (!overlapsOthers)
                continue;
            if (offset > 0 && bMin[axis] >= max[axis] - eps)
                offset = Math.min(offset, bMin[axis] - max[axis]);
            else if (offset < 0 && bMax[axis] <= min[axis] + eps)
                offset = Math.max(offset, bMax[axis] - min[axis]);
        }
        return offset;
    }

    private void fly(String[] args) {
        CraftPlayer player = server.requirePlayer(args[1]);
        if (player == null)
            return;
        boolean flying = args[2].equalsIgnoreCase("on") || args[2].equalsIgnoreCase("true");
        PacketContainer packet = new PacketContainer(PacketType.Play.Client.ABILITIES);
        packet.getBooleans().write(0, flying);
        if (!receive(player, packet))
            return;
        // No PlayerToggleFlightEvent is fired here; CraftBukkit fires it when a player allowed to
        // fly changes state, and keeps the old state if it is cancelled.
        player.setFlying(flying && player.getAllowFlight());
    }

    // ---- entities ----

    private void spawn(String[] args) {
        EntityType type = EntityType.valueOf(args[1].toUpperCase(Locale.ROOT));
        Location at = new Location(server.getCraftWorld(), Double.parseDouble(args[2]), Double.parseDouble(args[3]), Double.parseDouble(args[4]));
        CraftEntity entity = (CraftEntity) server.getCraftWorld().spawnEntity(at, type);
        server.getLogger().info("Summoned new " + entity.getName() + " (entity id " + entity.getEntityId() + ")");
    }

    /** The server seats the player on the vehicle, where it is (what it does when the client uses a vehicle). */
    private void ride(String[] args) {
        CraftPlayer player = server.requirePlayer(args[1]);
        CraftEntity vehicle = player == null ? null : findTarget(player, args[2]);
        if (vehicle == null || !vehicle.addPassenger(player)) {
            server.getLogger().warning("No vehicle " + args[2] + " to ride");
            return;
        }
        Location at = vehicle.getLocation();
        at.setYaw(player.getLocation().getYaw());
        player.setPosition(at);
    }

    /** What a rider's client sends each tick: its steering, then (as the vehicle's driver) where the vehicle went. */
    private void steer(String[] args) {
        CraftPlayer player = server.requirePlayer(args[1]);
        if (player == null || !player.isInsideVehicle())
            return;
        PacketContainer packet = new PacketContainer(PacketType.Play.Client.STEER_VEHICLE);
        packet.getFloat().write(0, 0f).write(1, 1f);
        packet.getBooleans().write(0, false).write(1, false);
        if (!receive(player, packet))
            return;
        CraftEntity vehicle = (CraftEntity) player.getVehicle();
        Location to = new Location(vehicle.getWorld(), Double.parseDouble(args[2]), Double.parseDouble(args[3]), Double.parseDouble(args[4]), vehicle.getLocation().getYaw(), 0);
        // No vehicle move packet reaches listeners and CraftBukkit's vehicle movement checks and
        // VehicleMoveEvent are skipped; vehicle and riders are placed at the given point.
        vehicle.setPosition(to);
        for (org.bukkit.entity.Entity rider : vehicle.getPassengers()) {
            Location at = to.clone();
            at.setYaw(rider.getLocation().getYaw());
            at.setPitch(rider.getLocation().getPitch());
            ((CraftEntity) rider).setPosition(at);
        }
    }

    /** The target: an online player's name, an entity id, or an entity type (the nearest of that type). */
    private CraftEntity findTarget(CraftPlayer attacker, String target) {
        CraftPlayer player = (CraftPlayer) server.getPlayerExact(target);
        if (player != null)
            return player;
        CraftEntity best = null;
        for (CraftEntity entity : server.getCraftWorld().getCraftEntities()) {
            if (entity == attacker)
                continue;
            if (target.matches("\\d+")) {
                if (entity.getEntityId() == Integer.parseInt(target))
                    return entity;
            } else if (entity.getType().name().equalsIgnoreCase(target)
                    && (best == null || entity.getLocation().distanceSquared(attacker.getLocation()) < best.getLocation().distanceSquared(attacker.getLocation()))) {
                best = entity;
            }
        }
        return best;
    }

    private void attack(String[] args) {
        CraftPlayer player = server.requirePlayer(args[1]);
        if (player == null)
            return;
        CraftEntity target = findTarget(player, args[2]);
        // An id the server has no entity for (one the client only knows from packets): the packets go out, nothing is hit.
        if (target == null && !args[2].matches("\\d+")) {
            server.getLogger().warning("No entity " + args[2] + " to attack");
            return;
        }
        PacketContainer use = new PacketContainer(PacketType.Play.Client.USE_ENTITY);
        use.getIntegers().write(0, target == null ? Integer.parseInt(args[2]) : target.getEntityId());
        use.getEnumEntityUseActions().write(0, WrappedEnumEntityUseAction.attack());
        use.getEntityUseActions().write(0, EnumWrappers.EntityUseAction.ATTACK);
        use.getBooleans().write(0, player.isSneaking());
        boolean attack = receive(player, use);
        PacketContainer swing = new PacketContainer(PacketType.Play.Client.ARM_ANIMATION);
        swing.getIntegers().write(0, 0);
        // Only listeners see the swing; CraftBukkit also fires PlayerAnimationEvent for it, and a
        // left-click-air PlayerInteractEvent when no block is in reach along the look, neither of
        // which happens here.
        if (args.length < 4 || !args[3].equalsIgnoreCase("noswing"))
            receive(player, swing);
        if (!attack || target == null || player.isDead() || target.isDead() || target == player || player.getGameMode() == GameMode.SPECTATOR)
            return;
        if (target.getBoundingBox().getCenter().distanceSquared(player.getEyeLocation().toVector()) >= MAX_INTERACTION_DISTANCE + 9)
            return;
        if (distanceSquaredToBox(target.getBoundingBox(), player.getEyeLocation().toVector()) >= MAX_INTERACTION_DISTANCE)
            return;
        if (target instanceof CraftLivingEntity)
            ((CraftLivingEntity) target).applyDamage(new EntityDamageByEntityEvent(player, target, EntityDamageEvent.DamageCause.ENTITY_ATTACK, attackDamage(player)));
        else
            server.getPluginManager().callEvent(new EntityDamageByEntityEvent(player, target, EntityDamageEvent.DamageCause.ENTITY_ATTACK, attackDamage(player)));
    }

    private static double distanceSquaredToBox(BoundingBox box, Vector point) {
        double x = Math.max(box.getMinX(), Math.min(point.getX(), box.getMaxX()));
        double y = Math.max(box.getMinY(), Math.min(point.getY(), box.getMaxY()));
        double z = Math.max(box.getMinZ(), Math.min(point.getZ(), box.getMaxZ()));
        return point.distanceSquared(new Vector(x, y, z));
    }

    /** The attack damage of what the player holds (a fist does 1). */
    private static double attackDamage(CraftPlayer player) {
        // The game gives a diamond axe 9, other axes, pickaxes and shovels more than 1, and adds
        // cooldown, critical hits, enchantments and Strength; here every unlisted item does 1 and
        // none of those count.
        ItemStack item = player.getInventory().getItemInMainHand();
        if (item == null)
            return 1;
        switch (item.getType()) {
            case WOODEN_SWORD:
            case GOLDEN_SWORD:
                return 4;
            case STONE_SWORD:
                return 5;
            case IRON_SWORD:
                return 6;
            case DIAMOND_SWORD:
            case DIAMOND_AXE:
                return 7;
            case NETHERITE_SWORD:
                return 8;
            default:
                return 1;
        }
    }

    // ---- blocks ----

    private Block blockAt(String[] args, int from) {
        return server.getCraftWorld().getBlockAt(Integer.parseInt(args[from]), Integer.parseInt(args[from + 1]), Integer.parseInt(args[from + 2]));
    }

    private static boolean inReach(CraftPlayer player, Block block) {
        Vector center = new Vector(block.getX() + 0.5, block.getY() + 0.5, block.getZ() + 0.5);
        return center.distanceSquared(player.getEyeLocation().toVector()) <= MAX_INTERACTION_DISTANCE;
    }

    private void dig(String[] args) {
        CraftPlayer player = server.requirePlayer(args[1]);
        if (player == null)
            return;
        Block block = blockAt(args, 2);
        boolean start = receive(player, digPacket(block, 0));
        boolean stop = receive(player, digPacket(block, 2));
        if (!start || player.isDead() || block.getType().isAir() || !inReach(player, block))
            return;
        PlayerInteractEvent interact = new PlayerInteractEvent(player, Action.LEFT_CLICK_BLOCK, player.getInventory().getItemInMainHand(), block, BlockFace.UP);
        // Cancelling this event does not stop the dig here; CraftBukkit returns as soon as the
        // start-dig interact event is cancelled, so the block stays.
        server.getPluginManager().callEvent(interact);
        // Finishing always breaks the block here however long the dig took; the game accepts the
        // finish only once enough breaking progress has built up for the block's hardness and the
        // tool.
        if (!stop && player.getGameMode() != GameMode.CREATIVE)
            return;
        if (player.getGameMode() == GameMode.ADVENTURE || player.getGameMode() == GameMode.SPECTATOR)
            return;
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled())
            block.setType(Material.AIR);
    }

    /** A block dig packet: status 0 starts digging, 2 finishes. */
    private static PacketContainer digPacket(Block block, int status) {
        PacketContainer packet = new PacketContainer(PacketType.Play.Client.BLOCK_DIG);
        packet.getBlockPositionModifier().write(0, new BlockPosition(block.getX(), block.getY(), block.getZ()));
        packet.getIntegers().write(0, status);
        return packet;
    }

    private void place(String[] args) {
        CraftPlayer player = server.requirePlayer(args[1]);
        if (player == null)
            return;
        Block block = blockAt(args, 2);
        Material type = Material.valueOf(args[5].toUpperCase(Locale.ROOT));
        if (player.isDead() || player.getGameMode() == GameMode.SPECTATOR || player.getGameMode() == GameMode.ADVENTURE || !inReach(player, block))
            return;
        ItemStack item = new ItemStack(type);
        // The placed item is not taken from the hand afterwards, where the game uses one from the
        // stack outside creative mode.
        player.getInventory().setItemInMainHand(item);
        Block against = block.getRelative(BlockFace.DOWN);
        BlockFace face = BlockFace.UP;
        for (BlockFace f : new BlockFace[]{BlockFace.DOWN, BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST, BlockFace.UP})
            if (!block.getRelative(f).getType().isAir()) {
                against = block.getRelative(f);
                face = f.getOppositeFace();
                break;
            }
        PlayerInteractEvent interact = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, item, against, face);
        server.getPluginManager().callEvent(interact);
        if (interact.isCancelled())
            return;
        BlockState replaced = new CraftBlockState(block);
        boolean canBuild = block.getType().isAir() || block.isLiquid() || block.getType() == Material.GRASS || block.getType() == Material.TALL_GRASS;
        if (!canBuild)
            return;
        block.setType(type);
        BlockPlaceEvent event = new BlockPlaceEvent(block, replaced, against, item, player, true);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || !event.canBuild())
            replaced.update(true);
    }

    private void setBlock(String[] args) {
        Block block = blockAt(args, 1);
        Material type = Material.valueOf(args[4].toUpperCase(Locale.ROOT));
        if (!type.isBlock())
            throw new IllegalArgumentException(type + " is not a block");
        block.setType(type);
        server.getLogger().info("Changed the block at " + block.getX() + ", " + block.getY() + ", " + block.getZ());
    }

    private void piston(String[] args) {
        Block piston = blockAt(args, 1);
        BlockFace face = BlockFace.valueOf(args[4].toUpperCase(Locale.ROOT));
        boolean extend = args[5].equalsIgnoreCase("extend");
        boolean sticky = piston.getType() == Material.STICKY_PISTON;
        if (extend) {
            List<Block> blocks = new ArrayList<>();
            Block next = piston.getRelative(face);
            while (!next.getType().isAir() && !next.isLiquid() && next.getType() != Material.PISTON_HEAD) {
                // Only obsidian and bedrock stop the push here; the game also refuses other
                // immovable blocks, such as any block with a block entity like a chest, and breaks
                // fragile ones like flowers instead of moving them.
                if (next.getType() == Material.OBSIDIAN || next.getType() == Material.BEDROCK || blocks.size() >= 12)
                    return;
                blocks.add(next);
                next = next.getRelative(face);
            }
            BlockPistonExtendEvent event = new BlockPistonExtendEvent(piston, blocks, face);
            server.getPluginManager().callEvent(event);
            if (event.isCancelled())
                return;
            for (int i = blocks.size() - 1; i >= 0; i--)
                blocks.get(i).getRelative(face).setBlockData(blocks.get(i).getBlockData());
            piston.getRelative(face).setType(Material.PISTON_HEAD);
        } else {
            List<Block> blocks = new ArrayList<>();
            Block pulled = piston.getRelative(face, 2);
            if (sticky && !pulled.getType().isAir() && !pulled.isLiquid() && pulled.getType() != Material.OBSIDIAN && pulled.getType() != Material.BEDROCK)
                blocks.add(pulled);
            BlockPistonRetractEvent event = new BlockPistonRetractEvent(piston, blocks, face.getOppositeFace());
            server.getPluginManager().callEvent(event);
            if (event.isCancelled())
                return;
            Block head = piston.getRelative(face);
            if (head.getType() == Material.PISTON_HEAD)
                head.setType(Material.AIR);
            for (Block block : blocks) {
                block.getRelative(face.getOppositeFace()).setBlockData(block.getBlockData());
                block.setType(Material.AIR);
            }
        }
    }

    // ---- plugin messages ----

    private void payload(String line, String[] args) {
        CraftPlayer player = server.requirePlayer(args[1]);
        if (player == null)
            return;
        String channel = args[2];
        String text = CraftServer.rest(line, 3);
        byte[] data = encodePayload(channel, text);

        PacketContainer packet = new PacketContainer(PacketType.Play.Client.CUSTOM_PAYLOAD);
        int colon = channel.indexOf(':');
        packet.getMinecraftKeys().write(0, colon < 0 ? new MinecraftKey(channel) : new MinecraftKey(channel.substring(0, colon), channel.substring(colon + 1)));
        packet.getModifier().write(0, packet.getMinecraftKeys().read(0));
        packet.getModifier().write(1, new net.minecraft.network.PacketDataSerializer(Unpooled.wrappedBuffer(data)));
        if (!receive(player, packet))
            return;

        // Unregistering is ignored here; CraftBukkit removes each listed channel and fires
        // PlayerUnregisterChannelEvent.
        if (channel.equals("minecraft:register") || channel.equals("REGISTER")) {
            for (String registered : new String(data, StandardCharsets.UTF_8).split("\0"))
                if (!registered.isEmpty() && player.addChannel(registered))
                    server.getPluginManager().callEvent(new PlayerRegisterChannelEvent(player, registered));
        } else if (!channel.equals("minecraft:unregister") && !channel.equals("UNREGISTER")) {
            try {
                server.getMessenger().dispatchIncomingMessage(player, channel, data);
            } catch (IllegalArgumentException ex) {
                server.getLogger().warning("Couldn't dispatch custom payload on " + channel + ": " + ex.getMessage());
                player.kickPlayer("Invalid payload!");
            }
        }
    }

    /**
     * The bytes a client puts in the message: "hex:..." is taken as hex; minecraft:register lists the channels
     * (separated by spaces or commas) with NUL separators; minecraft:brand is a length-prefixed string; else UTF-8.
     */
    private static byte[] encodePayload(String channel, String text) {
        if (text.startsWith("hex:")) {
            String hex = text.substring(4).replaceAll("\\s", "");
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++)
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            return bytes;
        }
        if (channel.equals("minecraft:register") || channel.equals("minecraft:unregister"))
            return String.join("\0", text.split("[\\s,]+")).getBytes(StandardCharsets.UTF_8);
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        if (!channel.equals("minecraft:brand"))
            return utf8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int value = utf8.length;
        while ((value & ~0x7F) != 0) {
            out.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write(value);
        out.write(utf8, 0, utf8.length);
        return out.toByteArray();
    }

    // ---- completion ----

    private int nextTransaction = 1;

    private void tabComplete(String line, String[] args) {
        CraftPlayer player = server.requirePlayer(args[1]);
        if (player == null)
            return;
        String text = CraftServer.rest(line, 2);
        int id = nextTransaction++;
        PacketContainer request = new PacketContainer(PacketType.Play.Client.TAB_COMPLETE);
        request.getIntegers().write(0, id);
        request.getStrings().write(0, text);
        if (!receive(player, request))
            return;
        List<String> completions;
        if (text.startsWith("/")) {
            completions = server.getCommandMap().tabComplete(player, text.substring(1));
        } else {
            completions = new ArrayList<>();
            String last = text.substring(text.lastIndexOf(' ') + 1).toLowerCase(Locale.ROOT);
            for (CraftPlayer online : server.getOnlinePlayers())
                if (online.getName().toLowerCase(Locale.ROOT).startsWith(last))
                    completions.add(online.getName());
        }
        PacketContainer reply = new PacketContainer(PacketType.Play.Server.TAB_COMPLETE);
        reply.getIntegers().write(0, id);
        // A plain string array goes back here; the 1.19 game answers with Brigadier suggestions,
        // each with its text range.
        reply.getStringArrays().write(0, completions == null ? new String[0] : completions.toArray(new String[0]));
        protocol().sendServerPacket(player, reply);
    }

    // ---- inventories ----

    private void click(String[] args) {
        CraftPlayer player = server.requirePlayer(args[1]);
        if (player == null)
            return;
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            server.getLogger().warning(player.getName() + " has no inventory open");
            return;
        }
        int slot = Integer.parseInt(args[2]);
        // The click is always a left pickup on a container slot, and a successful one just empties
        // the slot; the game moves the item onto the cursor.
        InventoryClickEvent event = new InventoryClickEvent(view, InventoryType.SlotType.CONTAINER, slot, ClickType.LEFT, InventoryAction.PICKUP_ALL);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled() && player.getOpenInventory() == view)
            view.setItem(slot, null);
    }
}
