package dev.lone.wraith.main;

/**
 * Features of ground movement (jesus): the water sampler stores the Y velocity in the vertical slot, the horizontal
 * speed in the angular slot and the distance to the water in the ground-distance slot.
 */
public class BasicFeatureExtractor extends MathUtils
{
	public BasicFeatureExtractor() {
		super(8);
	}
	
	/**
	 * Mean and variance of the vertical, angular, speed and ground-distance series.
	 */
	@Override
	public double[] compute(CheckInput input) {
		double[] vert = meanAndVariance(input.getVertSpeeds());
		double[] angular = meanAndVariance(input.getAngularSpeeds());
		double[] speed = meanAndVariance(input.getSpeeds());
		double[] ground = meanAndVariance(input.getGroundDistances());
		return new double[] {vert[0], vert[1], angular[0], angular[1], speed[0], speed[1], ground[0], ground[1]};
	}
}
