package dev.lone.wraith.main;

import java.util.List;

/**
 * Features of airborne or ridden movement (flight, vehicle_flight).
 */
public class ExtendedFeatureExtractor extends FeatureExtractor
{
	public ExtendedFeatureExtractor() {
		super(10);
	}
	
	/**
	 * The median vertical speed, horizontal speed (stored in the angular slot) and speed, which are per second and so
	 * follow the server's tick timing; mean and variance of the Y velocity and of the ground distance; the mean size of
	 * the change of the Y velocity from move to move (gravity shows as a steady change of it, hovering as none); and the
	 * share of samples with the ground flag and with the extra flag.
	 */
	@Override
	public double[] compute(CheckInput input) {
		double[] velocityY = meanAndVariance(input.getVelocityYs());
		double[] ground = meanAndVariance(input.getGroundDistances());
		List velocityYChanges = diff(input.getVelocityYs());
		for (int i = 0; i < velocityYChanges.size(); i++)
			velocityYChanges.set(i, Math.abs((Double) velocityYChanges.get(i)));
		return new double[] {median(input.getVertSpeeds()), median(input.getAngularSpeeds()), median(input.getSpeeds()),
				velocityY[0], velocityY[1], meanAndVariance(velocityYChanges)[0], ground[0], ground[1],
				meanAndVariance(input.getGroundFlags())[0], meanAndVariance(input.getExtraValues())[0]};
	}
}
