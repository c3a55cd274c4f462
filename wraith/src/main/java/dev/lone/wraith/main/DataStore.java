package dev.lone.wraith.main;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A per-player sampler's store: one entry per recorded move in each series. The raw lists hold boxed Doubles, flags as
 * 1.0 or 0.0, so the FeatureExtractor helpers can read them; they are copy-on-write because the packet thread stores while a
 * learner's task reads.
 */
public class DataStore implements CheckInput
{
	List vertSpeeds = new CopyOnWriteArrayList();
	List velocityYs = new CopyOnWriteArrayList();
	List groundFlags = new CopyOnWriteArrayList();
	List speeds = new CopyOnWriteArrayList();
	List angularSpeeds = new CopyOnWriteArrayList();
	List groundDistances = new CopyOnWriteArrayList();
	List extraValues = new CopyOnWriteArrayList();
	
	public void storeVertSpeed(double vertSpeed) {
		vertSpeeds.add(vertSpeed);
	}
	
	public void storeVelocityY(double velocityY) {
		velocityYs.add(velocityY);
	}
	
	public void storeAngularSpeed(double angularSpeed) {
		angularSpeeds.add(angularSpeed);
	}
	
	public void storeGroundDistance(double groundDistance) {
		groundDistances.add(groundDistance);
	}
	
	public void storeSpeed(double speed) {
		speeds.add(speed);
	}
	
	public void storeGroundFlag(boolean groundFlag) {
		groundFlags.add(groundFlag ? 1D : 0D);
	}
	
	public void addExtraFlag(boolean extraFlag) {
		extraValues.add(extraFlag ? 1D : 0D);
	}
	
	/**
	 * Every sampler stores one speed per recorded move, so the speeds stand for the samples: two or more are enough to
	 * extract a vector.
	 */
	public List getSamples() {
		return speeds;
	}
	
	public List getVertSpeeds() {
		return vertSpeeds;
	}
	
	public List getVelocityYs() {
		return velocityYs;
	}
	
	public List getAngularSpeeds() {
		return angularSpeeds;
	}
	
	public List getGroundDistances() {
		return groundDistances;
	}
	
	public List getSpeeds() {
		return speeds;
	}
	
	public List getGroundFlags() {
		return groundFlags;
	}
	
	public List getExtraValues() {
		return extraValues;
	}
}
