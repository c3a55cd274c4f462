package dev.lone.wraith.main;

/**
 * Features of ground movement (jesus): the water sampler stores the Y velocity in the vertical slot, the horizontal
 * speed in the angular slot and the distance to the water in the ground-distance slot.
 */
public class BasicFeatureExtractor extends FeatureExtractor
{
	public BasicFeatureExtractor() {
		super(6);
	}
	
	/**
	 * Mean and variance of the vertical and ground-distance series; the median of the angular and speed series, which
	 * are per second.
	 */
	@Override
	public double[] compute(CheckInput input) {
		double[] vert = meanAndVariance(input.getVertSpeeds());
		double[] ground = meanAndVariance(input.getGroundDistances());
		return new double[] {vert[0], vert[1], median(input.getAngularSpeeds()), median(input.getSpeeds()), ground[0], ground[1]};
	}
}
