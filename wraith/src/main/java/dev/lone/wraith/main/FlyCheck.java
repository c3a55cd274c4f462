/*
 * Records one sample per qualifying move packet into the check's DataStore, but only while the
 * player is airborne, alive, not riding, above the world and loaded, with no recent attack, climb,
 * water or teleport. In dev mode the values are also shown to the player as labeled lines.
 */
package dev.lone.wraith.main;

import dev.lone.wraith.PlayerAnalysis;
import dev.lone.wraith.Main;
import dev.lone.wraith.events.MovePacketData;

public class FlyCheck extends Check
{
	public FlyCheck(PlayerData playerData) {
		super(playerData, DataStore::new);
	}
	
	@Override
	public void handleMovePacket(MovePacketData event) {
		// Read once into a local, so the null check and every store below use the same store.
		DataStore dataStore = this.dataStore;
		if(dataStore == null)
			return;
		
		if(event.getPlayer().isDead())
			return;
		
		if(playerData.player.isInsideVehicle())
			return;
		
		if(playerData.isBelowWorld())
			return;
		
		// Each action counts as recent for its PlayerAction window, e.g. 1000 ms after a teleport.
		if(playerData.isActionRecentByDefault(PlayerAction.ATTACKED))
			return;
		
		if(playerData.isActionRecentByDefault(PlayerAction.WAS_CLIMBING_ANY_OR_WATER))
			return;

		if (playerData.isActionRecentByDefault(PlayerAction.TELEPORT))
			return;
		
		
		// Outside dev mode, moves soon after standing on a solid block or falling faster than -1 Y
		// velocity are also dropped.
		if (!Main.devMode && playerData.isActionRecentByDefault(PlayerAction.ON_SOLID_BLOCK))
			return;
		if(!Main.devMode && playerData.getVelocity().getY() < - 1d)
			return;
		if(playerData.isHighAboveClimbing() || playerData.isHighAboveLiquid())
			return;
		if (playerData.isOnGround())
			return;
		if(!playerData.isLastChunkLoaded())
			return;
		
		
		
		double groundDistance = playerData.getGroundDistance();
		double vertSpeed = playerData.getVerticalSpeed();
		// The horizontal speed goes into the angular slot.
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
		// Both flags are always false, since grounded moves returned above; every series still
		// gets one entry per move so the lists stay index-aligned.
		dataStore.storeGroundFlag(false);
		dataStore.addExtraFlag(false);
	}
}
