/*
 * Samples suffocation damage taken by players. Fake damage events, swimming (when
 * Main.isAtLeast113 is set), water at eye level and a world change since the last sample are all
 * skipped. For each remaining hit, the movement since the previous stored hit is written into
 * dataStore. lastLocation carries state across hits, starting from the player's location at
 * construction.
 */
package dev.lone.wraith.main;

import dev.lone.LoneLibs.Mat;
import dev.lone.wraith.Main;
import dev.lone.wraith.events.FakeEntityDamageEvent;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.EntityDamageEvent;

@Deprecated
public class SuffocationCheck extends FlyCheck
{
	Location lastLocation;
	int blockChanges;
	
	public SuffocationCheck(PlayerData playerData) {
		super(playerData);
		lastLocation = playerData.getPlayer().getLocation().clone();
	}
	
	@EventHandler
	public void onEntityDamage(EntityDamageEvent event)
	{
		if(dataStore == null)
			return;
		
		if (event instanceof FakeEntityDamageEvent)
			return;
		
		if(event.getEntity().getType() != EntityType.PLAYER)
			return;
		
		if (!event.getCause().equals(EntityDamageEvent.DamageCause.SUFFOCATION))
			return;
		
		Player damaged = ((Player) event.getEntity());

		if (Main.isAtLeast113)
		{
			// Trusted swimming
			if (damaged.isSwimming())
			{
				return;
			}
		}
		Block inEyeBlock = damaged.getEyeLocation().getBlock();
		if (inEyeBlock.getType() == Mat.WATER.getMaterial())
			return;
		
		// Bukkit's Location.distance throws when the two locations are in different worlds, so
		// this check has to come before the distance is computed.
		if (!damaged.getLocation().getWorld().equals(lastLocation.getWorld()))
			return;
		
		

		// This is the distance since the last stored hit scaled by 20; for example, 0.25 blocks
		// gives 5.0.
		double speed = lastLocation.distance(damaged.getLocation()) * 20;
		double vertSpeed = 0;
		{
			// This raw Y difference is not scaled, so a drop of 0.5 blocks gives -0.5.
			double yDistance = damaged.getLocation().toVector().subtract(lastLocation.toVector()).getY();
			vertSpeed = yDistance;
		}
		
		if (Main.devMode)
		{
			ActionBarSender.sendActionBar(damaged, "Velocity Y: " + vertSpeed + ", Speed: " + speed);
		}

		DataStore data = dataStore;
		data.storeSpeed(speed);
		data.storeVertSpeed(vertSpeed);
		// Here the ground flag records gravel or sand at eye level.
		data.storeGroundFlag(inEyeBlock.getType() == Material.GRAVEL || inEyeBlock.getType() == Material.SAND);

		// Inefficient way to detect if the block changes
		{
			// blockChanges is cumulative and never reset, so the third hit that lands in a new
			// block stores 3 as the ground distance.
			if(!lastLocation.getBlock().equals(damaged.getLocation().getBlock()))
			{
				blockChanges += 1;
			}
			
			data.storeGroundDistance(blockChanges);
		}
		data.addExtraFlag(false);
		
		// lastLocation changes only after a sample is stored. Hits skipped above leave it
		// unchanged, so the next distance also spans them.
		lastLocation = damaged.getLocation().clone();
	}
}
