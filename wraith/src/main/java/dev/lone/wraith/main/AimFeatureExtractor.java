package dev.lone.wraith.main;

import java.util.Collections;
import java.util.List;

/**
 * Features of aiming (killaura). The attack sampler stores each move's head turn in degrees in the angular slot and
 * the angle between the look and the nearest target in the extra slot.
 */
public class AimFeatureExtractor extends FeatureExtractor
{
	public AimFeatureExtractor() {
		super(9);
	}
	
	/**
	 * Mean, variance and largest head turn; the mean change of the turn from move to move (snaps); mean, variance and
	 * smallest aim offset to the nearest target; the mean speed; the share of moves on the ground.
	 */
	@Override
	public double[] compute(CheckInput input) {
		double[] turn = meanAndVariance(input.getAngularSpeeds());
		double[] aim = meanAndVariance(input.getExtraValues());
		List turnChanges = diff(input.getAngularSpeeds());
		for (int i = 0; i < turnChanges.size(); i++)
			turnChanges.set(i, Math.abs((Double) turnChanges.get(i)));
		return new double[] {turn[0], turn[1], extreme(input.getAngularSpeeds(), true), meanAndVariance(turnChanges)[0],
				aim[0], aim[1], extreme(input.getExtraValues(), false),
				meanAndVariance(input.getSpeeds())[0], meanAndVariance(input.getGroundFlags())[0]};
	}
	
	private static double extreme(List series, boolean max) {
		if (series.isEmpty())
			return 0D;
		List<Double> values = toDoubleList(series);
		return max ? Collections.max(values) : Collections.min(values);
	}
}
