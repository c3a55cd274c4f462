/*
 * Collects one check's movement samples as lists of boxed Doubles. The add* methods append to the
 * series inherited from DataStore, and the getters return those live lists without copying them.
 * recordTick appends the nanosecond gap since its previous call. Ground flags are stored as 1.0 or
 * 0.0 so that they can be averaged like the other series.
 */
package dev.lone.wraith.main;

import java.util.ArrayList;
import java.util.List;

public class CheckData extends DataStore
{
	/**
	 * Raw lists hold boxed Doubles; the FeatureExtractor helpers cast each element to Double. The other series are the
	 * DataStore's, so add* and store* fill the same lists.
	 */
	List tickIntervals = new ArrayList();
	
	/**
	 * Only incrementCount changes this; nothing here resets it.
	 */
	int count;
	
	/**
	 * Zero means no tick has been recorded yet.
	 */
	private long lastNanoTime;
	
	public boolean hasEnoughData()
	{
		// More than one sample is required because diff of a series with one or no elements yields
		// only the placeholder zeros {0, 0}.
		return groundFlags.size() > 1
				&& angularSpeeds.size() > 1
				&& groundDistances.size() > 1;
	}
	
	public void addAngularSpeed(double angularSpeed)
	{
		angularSpeeds.add(angularSpeed);
	}
	
	
	public void addGroundDistance(double groundDistance)
	{
		groundDistances.add(groundDistance);
	}
	
	public List getAngularSpeeds() {
		return angularSpeeds;
	}
	
	public List getGroundDistances() {
		return groundDistances;
	}
	
	public List getVertSpeeds() {
		return vertSpeeds;
	}
	
	public List getGroundFlags() {
		return groundFlags;
	}
	
	public List getSpeeds() {
		return speeds;
	}
	
	public void addVertSpeed(double vertSpeed) {
		this.vertSpeeds.add(vertSpeed);
	}
	
	public void addVelocityY(double velocityY) {
		this.velocityYs.add(velocityY);
	}
	
	public List getVelocityYs() {
		return velocityYs;
	}
	
	public void addGroundFlag(boolean groundFlag) {
		this.groundFlags.add(groundFlag ? 1D : 0D);
	}
	
	public void recordTick()
	{
		
		// The first call seeds the timestamp just before reading it again, so its interval is a
		// tiny value near zero rather than the raw System.nanoTime reading.
		if (lastNanoTime == 0)
		{
			lastNanoTime = System.nanoTime();
		}
		
		long currentNanoTime = System.nanoTime();
		long interval = currentNanoTime - lastNanoTime;
		tickIntervals.add((double) interval);
		lastNanoTime = currentNanoTime;
	}
	
	
	public List getTickIntervals() {
		return tickIntervals;
	}
	
	public void addSpeed(double speed)
	{
		this.speeds.add(speed);
	}
	
	public void incrementCount()
	{
		count++;
	}
	
	public int getCount() {
		return count;
	}
	
	public List getExtraValues() {
		return extraValues;
	}
	
	public void addExtraValue(double extraValue) {
		this.extraValues.add(extraValue);
	}
}
