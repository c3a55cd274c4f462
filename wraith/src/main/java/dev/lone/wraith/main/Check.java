package dev.lone.wraith.main;

import dev.lone.wraith.events.MovePacketData;

import java.util.function.Supplier;

import org.bukkit.entity.Player;

/**
 * A per-player sampler that a learning check registers in PlayerData under its hack name. The movement listeners hand
 * it each move (onMove); the subclass records what it wants into its store, which the learner reads at the end of the
 * sample.
 */
public abstract class Check
{
	protected PlayerData playerData;
	protected DataStore dataStore;
	private final Supplier<? extends DataStore> storeFactory;
	
	public Check(PlayerData playerData, Supplier<? extends DataStore> storeFactory)
	{
		this.playerData = playerData;
		this.storeFactory = storeFactory;
		this.dataStore = storeFactory.get();
	}
	
	public abstract void handleMovePacket(MovePacketData event);
	
	public void onMove(MovePacketData event)
	{
		handleMovePacket(event);
	}
	
	public Object getData(Player player)
	{
		return dataStore;
	}
	
	/**
	 * False ends the current sample: what was gathered is dropped and the next moves fill a new store, so each
	 * training vector is taken from its own stretch of movement. True keeps sampling into the current store.
	 */
	public void setSampling(boolean sampling)
	{
		if (!sampling)
			dataStore = storeFactory.get();
	}
}
