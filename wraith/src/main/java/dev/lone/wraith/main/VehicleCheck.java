/*
 * Samples airborne movement from move packets. A chain of guards drops the packet for dead
 * players, positions below the world, standing on ground, unloaded chunks, recent teleports, solid
 * blocks within 1000 ms and ground distances under 3. The remaining packets append one value per
 * series to dataStore, and the vehicle type is encoded as the ground and extra flags.
 */
package dev.lone.wraith.main;

import dev.lone.wraith.PlayerAnalysis;
import dev.lone.wraith.Main;
import dev.lone.wraith.events.MovePacketData;

import org.bukkit.entity.EntityType;

public class VehicleCheck extends FlyCheck
{
	public VehicleCheck(PlayerData playerData) {
		super(playerData);
	}
	
	@Override
	public void handleMovePacket(MovePacketData event) {
		// The field is read once, so the null check and all the stores below use one reference.
		DataStore dataStore = this.dataStore;
		if(dataStore == null)
			return;
		
		if(event.getPlayer().isDead())
			return;
		
		if(playerData.isBelowWorld())
			return;
		
		// Unlike FlyCheck, riders are not skipped; vehicle type becomes the sample's flags
		// instead.
		if (playerData.isOnGround())
			return;
		
		if(!playerData.isLastChunkLoaded())
			return;

		if (playerData.isActionRecentByDefault(PlayerAction.TELEPORT))
			return;
		
		if (playerData.isActionRecent(PlayerAction.ON_SOLID_BLOCK, 1000L))
			return;
		
		// For example, 2.9 is rejected and 3.0 is sampled.
		if(playerData.getGroundDistance() < 3)
			return;
		
		double groundDistance = playerData.getGroundDistance();
		double vertSpeed = playerData.getVerticalSpeed();
		// The horizontal speed fills the angular-speed series.
		double angularSpeed = playerData.getHorizontalSpeed();
		double speed = playerData.getSpeed();
		double velocityY = playerData.getVelocity().getY();
		
		if(Main.devMode)
		{
			PlayerAnalysis.sendLabeledLine(playerData.player, 2,"VertSpeed", vertSpeed);
			PlayerAnalysis.sendLabeledLine(playerData.player, 3,"AngularSpeed", angularSpeed);
			PlayerAnalysis.sendLabeledLine(playerData.player, 4,"Speed", speed);
			PlayerAnalysis.sendLabeledLine(playerData.player, 5,"GroundDistance", groundDistance);
			PlayerAnalysis.sendLabeledLine(playerData.player, 6,"velocityY", velocityY);
		}
		
		dataStore.storeVertSpeed(vertSpeed);
		dataStore.storeVelocityY(velocityY);
		dataStore.storeAngularSpeed(angularSpeed);
		dataStore.storeGroundDistance(groundDistance);
		dataStore.storeSpeed(speed);
		// The ground flag is 1 when riding a boat, and the extra flag is true when riding a horse.
		// && skips getVehicle when the player is not riding, so there is no null vehicle there.
		dataStore.storeGroundFlag(playerData.player.isInsideVehicle() && playerData.getPlayer().getVehicle().getType() == EntityType.BOAT);
		dataStore.addExtraFlag(playerData.player.isInsideVehicle() && playerData.getPlayer().getVehicle().getType() == EntityType.HORSE);
	}
}
