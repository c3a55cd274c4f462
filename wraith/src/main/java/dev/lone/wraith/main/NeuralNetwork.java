package dev.lone.wraith.main;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The learning checks' classifier: learning vector quantization over the samples' feature vectors. Every category has
 * one prototype, started at the mean of its training points; each training step moves the prototype nearest to a
 * point towards it when it is of the point's category, away from it otherwise. The step starts at rate and is
 * multiplied by decay after every epoch, never below minRate. A vector belongs to the category of its nearest
 * prototype. Features are min-max scaled by the training data's ranges (a vector evaluated later is clipped to them,
 * so one feature far outside what was learned weighs no more than any other; a feature that was the same in every
 * training point weighs nothing), and the points are shuffled with a fixed seed, so the same data always gives the
 * same network.
 */
public class NeuralNetwork
{
    private static final long SEED = 20L;

    private final int dimensions;
    private final double initialRate;
    private final double decay;
    private final double minRate;
    private double rate;
    private int epoch;

    /**
     * The points as added, unscaled. The training set holds scaled copies, made by prepareData.
     */
    private final List<DataPoint> data = new ArrayList<>();
    private List<DataPoint> trainingSet = new ArrayList<>();
    private double[][] ranges;
    /**
     * One row per category index; null for an index that has no training point.
     */
    private double[][] prototypes;
    private Random random = new Random(SEED);

    public NeuralNetwork(int dimensions, double rate, double decay, double minRate)
    {
        this.dimensions = dimensions;
        this.initialRate = rate;
        this.rate = rate;
        this.decay = decay;
        this.minRate = minRate;
    }

    public synchronized void addData(DataPoint point)
    {
        data.add(point);
    }

    public synchronized List<DataPoint> getData()
    {
        return data;
    }

    /**
     * Scales copies of the added points to 0..1 per feature and keeps the ranges for the vectors evaluated later.
     */
    public synchronized void prepareData()
    {
        trainingSet = new ArrayList<>();
        for (DataPoint point : data)
            trainingSet.add(new DataPoint(point.isEnabled(), point.getSize(), point.getValues().clone()));
        ranges = trainingSet.isEmpty() ? null : FeatureExtractor.normalize(trainingSet);
    }

    /**
     * Places each category's prototype at the mean of its scaled points and restarts the rate and epoch count.
     */
    public synchronized void initialize()
    {
        int categories = 0;
        for (DataPoint point : trainingSet)
            categories = Math.max(categories, point.getSize() + 1);

        double[][] sums = new double[categories][];
        int[] counts = new int[categories];
        for (DataPoint point : trainingSet)
        {
            int c = point.getSize();
            sums[c] = sums[c] == null ? point.getValues().clone() : FeatureExtractor.add(sums[c], point.getValues());
            counts[c]++;
        }
        prototypes = new double[categories][];
        for (int c = 0; c < categories; c++)
            if (counts[c] > 0)
                prototypes[c] = FeatureExtractor.multiply(sums[c], 1D / counts[c]);

        random = new Random(SEED);
        rate = initialRate;
        epoch = 0;
    }

    public synchronized void trainEpoch()
    {
        if (prototypes == null || trainingSet.isEmpty())
            return;

        List<DataPoint> order = new ArrayList<>(trainingSet);
        Collections.shuffle(order, random);
        for (DataPoint point : order)
        {
            int nearest = nearest(point.getValues());
            double[] step = FeatureExtractor.multiply(FeatureExtractor.subtract(point.getValues(), prototypes[nearest]), rate);
            prototypes[nearest] = nearest == point.getSize()
                    ? FeatureExtractor.add(prototypes[nearest], step)
                    : FeatureExtractor.subtract(prototypes[nearest], step);
        }
        epoch++;
        rate = Math.max(minRate, rate * decay);
    }

    /**
     * The best category is the nearest prototype. Its likelihood is its share of exp(-distance) over all prototypes,
     * and the difference is its distance to the vector, in scaled units. With no trained category the result is not
     * valid (index -1).
     */
    public synchronized CheckResult evaluate(double[] vector)
    {
        if (prototypes == null || ranges == null || prototypes.length == 0)
            return new CheckResult(-1, 0, 0);

        double[] scaled = new double[vector.length];
        for (int i = 0; i < vector.length && i < ranges.length; i++)
            scaled[i] = ranges[i][1] > ranges[i][0] ? Math.max(0D, Math.min(1D, FeatureExtractor.minMaxScale(vector[i], ranges[i][0], ranges[i][1]))) : 0D;

        int best = nearest(scaled);
        double bestDistance = FeatureExtractor.euclidean(scaled, prototypes[best]);
        double sum = 0;
        for (double[] prototype : prototypes)
            if (prototype != null)
                sum += Math.exp(bestDistance - FeatureExtractor.euclidean(scaled, prototype));
        return new CheckResult(best, 1D / sum, bestDistance);
    }

    private int nearest(double[] vector)
    {
        int best = -1;
        double bestDistance = Double.MAX_VALUE;
        for (int c = 0; c < prototypes.length; c++)
        {
            if (prototypes[c] == null)
                continue;
            double distance = FeatureExtractor.euclidean(vector, prototypes[c]);
            if (distance < bestDistance)
            {
                best = c;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * step = epochs trained, multiplier = current rate, threshold = input size, cooldown = output categories.
     */
    public synchronized PunishmentStep getInfo()
    {
        return new PunishmentStep(epoch, rate, dimensions, prototypes == null ? 0 : prototypes.length);
    }
}
