package dev.lone.wraith.main;

/**
 * Features of climbing movement (spider): how the player rises, how fast they move, how high they are, and how often
 * they touch the ground or stand beside a wall (the extra flag).
 */
public class DefaultSettings extends MathUtils
{
	public DefaultSettings() {
		super(11);
	}
	
	/**
	 * Mean and variance of the vertical speed, the Y velocity, the horizontal speed (angular slot) and the ground
	 * distance; the mean speed; the share of samples with the ground flag and with the extra flag.
	 */
	@Override
	public double[] compute(CheckInput input) {
		double[] vert = meanAndVariance(input.getVertSpeeds());
		double[] velocityY = meanAndVariance(input.getVelocityYs());
		double[] angular = meanAndVariance(input.getAngularSpeeds());
		double[] ground = meanAndVariance(input.getGroundDistances());
		return new double[] {vert[0], vert[1], velocityY[0], velocityY[1], angular[0], angular[1],
				meanAndVariance(input.getSpeeds())[0], ground[0], ground[1],
				meanAndVariance(input.getGroundFlags())[0], meanAndVariance(input.getExtraValues())[0]};
	}
}
