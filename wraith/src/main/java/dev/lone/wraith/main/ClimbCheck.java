package dev.lone.wraith.main;

import dev.lone.wraith.events.MovePacketData;

/**
 * Per-player sampler of the climbing learner (AirborneHack). Like FlyCheck it records the movement values, but it
 * keeps the moves near climbables, liquids and blocks that FlyCheck drops, marks moves on the ground with the ground
 * flag, and marks moves with a wall beside the player with the extra flag.
 */
public class ClimbCheck extends Check
{
	public ClimbCheck(PlayerData playerData) {
		super(playerData, DataStore::new);
	}
	
	@Override
	public void handleMovePacket(MovePacketData event) {
		DataStore dataStore = this.dataStore;
		if(dataStore == null)
			return;
		
		if(event.getPlayer().isDead())
			return;
		
		if(playerData.player.isInsideVehicle())
			return;
		
		if(playerData.isBelowWorld())
			return;
		
		if(playerData.isActionRecentByDefault(PlayerAction.ATTACKED))
			return;
		
		if (playerData.isActionRecentByDefault(PlayerAction.TELEPORT))
			return;
		
		if(!playerData.isLastChunkLoaded())
			return;
		
		// The Y speed is stored as vertical and the XZ speed as angular, as in FlyCheck.
		dataStore.storeVertSpeed(playerData.getVerticalSpeed());
		dataStore.storeVelocityY(playerData.getVelocity().getY());
		dataStore.storeAngularSpeed(playerData.getHorizontalSpeed());
		dataStore.storeGroundDistance(playerData.getGroundDistance());
		dataStore.storeSpeed(playerData.getSpeed());
		dataStore.storeGroundFlag(playerData.isOnGround());
		dataStore.addExtraFlag(playerData.isSurrounded());
	}
}
