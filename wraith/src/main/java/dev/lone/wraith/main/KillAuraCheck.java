package dev.lone.wraith.main;

import com.comphenix.protocol.PacketType;

import dev.lone.wraith.events.MovePacketData;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

/**
 * Per-player sampler of the killaura learner. For each move it records how far the head turned (degrees, in the
 * angular slot) and the angle between the look and the nearest target the killaura check watches (degrees, in the
 * extra slot; 180 with no target within reach), plus the move's speed, height change, Y velocity, ground distance,
 * ground flag and timing.
 */
public class KillAuraCheck extends Check
{
	/**
	 * How far around the player targets are looked for, in blocks.
	 */
	private static final double TARGET_RANGE = 6D;
	private static final List FLYING_ENTITIES = Arrays.asList("BAT", "BLAZE", "GHAST", "PHANTOM", "PARROT", "BEE", "VEX",
			"ALLAY", "ENDER_DRAGON", "WITHER");
	
	public KillAuraCheck(PlayerData playerData) {
		super(playerData, CheckData::new);
	}
	
	public static boolean isFlyingEntity(Entity entity) {
		return entity != null && FLYING_ENTITIES.contains(entity.getType().name());
	}
	
	@Override
	public void handleMovePacket(MovePacketData event) {
		CheckData data = (CheckData) this.dataStore;
		if(data == null)
			return;
		
		if(event.getPlayer().isDead())
			return;
		
		// Where the server has the player before this packet: what the move turned and went from.
		Location from = playerData.player.getLocation();
		Location to = event.getTo();
		// A packet carries a position, a rotation or both; what it lacks stays as the server has it.
		boolean rotates = event.packetType == PacketType.Play.Client.LOOK || event.packetType == PacketType.Play.Client.POSITION_LOOK;
		boolean moves = event.packetType == PacketType.Play.Client.POSITION || event.packetType == PacketType.Play.Client.POSITION_LOOK;
		Location look = (moves ? to : from).clone();
		look.setYaw(rotates ? to.getYaw() : from.getYaw());
		look.setPitch(rotates ? to.getPitch() : from.getPitch());
		
		// The yaw difference is wrapped into -180..180, so 350 to 10 is a 20 degree turn.
		double yawTurn = Math.abs(((look.getYaw() - from.getYaw()) % 360 + 540) % 360 - 180);
		double pitchTurn = Math.abs(look.getPitch() - from.getPitch());
		
		data.addAngularSpeed(Math.sqrt(yawTurn * yawTurn + pitchTurn * pitchTurn));
		data.addExtraValue(aimOffset(look));
		data.addSpeed(Math.hypot(look.getX() - from.getX(), look.getZ() - from.getZ()));
		data.addVertSpeed(look.getY() - from.getY());
		data.addVelocityY(playerData.getVelocity().getY());
		data.addGroundDistance(playerData.getGroundDistance());
		data.addGroundFlag(playerData.isOnGround());
		data.recordTick();
		data.incrementCount();
	}
	
	/**
	 * Smallest angle in degrees between the look from the eyes at the given location and the middle of a watched,
	 * non-flying entity within TARGET_RANGE.
	 */
	private double aimOffset(Location look) {
		Vector eyes = look.toVector().add(new Vector(0, playerData.player.getEyeHeight(), 0));
		Vector direction = look.getDirection();
		double best = 180D;
		for (Entity entity : playerData.player.getNearbyEntities(TARGET_RANGE, TARGET_RANGE, TARGET_RANGE)) {
			if (!KillauraConfig.getEntityTypes().contains(entity.getType()) || isFlyingEntity(entity))
				continue;
			Vector toTarget = entity.getLocation().toVector().add(new Vector(0, 0.9, 0)).subtract(eyes);
			best = Math.min(best, Math.toDegrees(direction.angle(toTarget)));
		}
		return best;
	}
}
