package dev.lone.wraith.main;

import java.util.List;

/**
 * Features of airborne or ridden movement (flight, vehicle_flight).
 */
public class ExtendedFeatureExtractor extends MathUtils
{
	public ExtendedFeatureExtractor() {
		super(13);
	}
	
	/**
	 * Mean and variance of the vertical speed, the Y velocity, the horizontal speed (stored in the angular slot), the
	 * speed and the ground distance; the mean size of the change of the Y velocity from move to move (gravity shows as a
	 * steady change of it, hovering as none); and the share of samples with the ground flag and with the extra flag.
	 */
	@Override
	public double[] compute(CheckInput input) {
		double[] vert = meanAndVariance(input.getVertSpeeds());
		double[] velocityY = meanAndVariance(input.getVelocityYs());
		double[] angular = meanAndVariance(input.getAngularSpeeds());
		double[] speed = meanAndVariance(input.getSpeeds());
		double[] ground = meanAndVariance(input.getGroundDistances());
		List velocityYChanges = diff(input.getVelocityYs());
		for (int i = 0; i < velocityYChanges.size(); i++)
			velocityYChanges.set(i, Math.abs((Double) velocityYChanges.get(i)));
		double velocityYChange = meanAndVariance(velocityYChanges)[0];
		return new double[] {vert[0], vert[1], velocityY[0], velocityY[1], angular[0], angular[1], speed[0], speed[1],
				ground[0], ground[1], velocityYChange,
				meanAndVariance(input.getGroundFlags())[0], meanAndVariance(input.getExtraValues())[0]};
	}
}
