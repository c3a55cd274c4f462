/*
 * Samples grounded movement outside water on each move packet, and the check's store is created
 * with DataStore::new. Riders, dead players, positions below the world, airborne or in-water
 * players, crawling and unloaded chunks are all skipped. Each remaining packet adds one value per
 * series.
 */
package dev.lone.wraith.main;

import dev.lone.wraith.PlayerAnalysis;
import dev.lone.wraith.Main;
import dev.lone.wraith.events.MovePacketData;

import org.bukkit.entity.EntityType;

public class WaterCheck extends Check
{
	public WaterCheck(PlayerData playerData) {
		super(playerData, DataStore::new);
	}

	@Override
	public void handleMovePacket(MovePacketData event)
	{
		DataStore dataStore = this.dataStore;
		if(dataStore == null)
			return;

		if(playerData.isBelowWorld())
			return;
		
		// Riders return here, so the boat and horse flags stored below come out false for the
		// samples that get past this point.
		if(playerData.player.isInsideVehicle())
			return;
		
		if(event.getPlayer().isDead())
			return;

		if(!playerData.isOnGround())
			return;

		if(playerData.isInWater())
			return;

		if(playerData.isCrawlingNMS())
			return;
		
		if(!playerData.isLastChunkLoaded())
			return;

		// The hang distance is stored in the ground-distance series.
		double waterDistance = playerData.getHangDistance();

		// Unlike VehicleCheck, the vertical-speed series here takes the event's Y velocity rather
		// than getVerticalSpeed.
		double velocityY = event.getVelocity().getY();
		double speed = playerData.getSpeed();
		double angularSpeed = playerData.getHorizontalSpeed();
		
		if(Main.devMode)
		{
			PlayerAnalysis.sendLabeledLine(playerData.player, 2,"VelocityY", velocityY);
			PlayerAnalysis.sendLabeledLine(playerData.player, 3,"Speed", speed);
			PlayerAnalysis.sendLabeledLine(playerData.player, 4,"AngularSpeed", angularSpeed);
			PlayerAnalysis.sendLabeledLine(playerData.player, 5,"WaterDistance", waterDistance);
		}
		
		dataStore.storeVertSpeed(velocityY);
		dataStore.storeAngularSpeed(angularSpeed);
		dataStore.storeGroundDistance(waterDistance);
		dataStore.storeSpeed(speed);
		dataStore.storeGroundFlag(playerData.player.isInsideVehicle() && playerData.getPlayer().getVehicle().getType() == EntityType.BOAT);
		dataStore.addExtraFlag(playerData.player.isInsideVehicle() && playerData.getPlayer().getVehicle().getType() == EntityType.HORSE);
	}
	
}
