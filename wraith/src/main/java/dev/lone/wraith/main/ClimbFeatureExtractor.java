package dev.lone.wraith.main;

/**
 * Features of climbing movement (spider): how the player rises, how fast they move, how high they are, and how often
 * they touch the ground or stand beside a wall (the extra flag).
 */
public class ClimbFeatureExtractor extends FeatureExtractor
{
	public ClimbFeatureExtractor() {
		super(9);
	}
	
	/**
	 * The median vertical speed, horizontal speed (angular slot) and speed, which are per second; mean and variance of
	 * the Y velocity and of the ground distance; the share of samples with the ground flag and with the extra flag.
	 */
	@Override
	public double[] compute(CheckInput input) {
		double[] velocityY = meanAndVariance(input.getVelocityYs());
		double[] ground = meanAndVariance(input.getGroundDistances());
		return new double[] {median(input.getVertSpeeds()), median(input.getAngularSpeeds()), median(input.getSpeeds()),
				velocityY[0], velocityY[1], ground[0], ground[1],
				meanAndVariance(input.getGroundFlags())[0], meanAndVariance(input.getExtraValues())[0]};
	}
}
