package dev.lone.wraith.main;

import dev.lone.wraith.events.MovePacketdata;

/**
 * Per-player sampler of the climbing learner (AirborneHack). Like FlyCheck2 it records the movement values, but it
 * keeps the moves near climbables, liquids and blocks that FlyCheck2 drops, marks moves on the ground with the ground
 * flag, and marks moves with a wall beside the player with the extra flag.
 */
public class FlyCheck extends Check
{
	public FlyCheck(PlayerData playerData) {
		super(playerData, DataStore::new);
	}
	
	@Override
	public void handleMovePacket(MovePacketdata event) {
		DataStore dataStore = this.dataStore;
		if(dataStore == null)
			return;
		
		if(event.getPlayer().isDead())
			return;
		
		if(playerData.player.isInsideVehicle())
			return;
		
		if(playerData.isBelowWorld())
			return;
		
		if(playerData.isActionRecentByDefault(CheckType.ATTACKED))
			return;
		
		if (playerData.isActionRecentByDefault(CheckType.TELEPORT))
			return;
		
		if(!playerData.isLastChunkLoaded())
			return;
		
		// The Y speed is stored as vertical and the XZ speed as angular, as in FlyCheck2.
		dataStore.storeVertSpeed(playerData.getVerticalSpeed());
		dataStore.storeVelocityY(playerData.getVelocity().getY());
		dataStore.storeAngularSpeed(playerData.getHorizontalSpeed());
		dataStore.storeGroundDistance(playerData.getGroundDistance());
		dataStore.storeSpeed(playerData.getSpeed());
		dataStore.storeGroundFlag(playerData.isOnGround());
		dataStore.addExtraFlag(playerData.isSurrounded());
	}
}
