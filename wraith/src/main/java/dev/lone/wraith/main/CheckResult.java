package dev.lone.wraith.main;

/**
 * One classification by the network: the best matching category's index, how likely it is (0..1) and how far the
 * vector lies from what was learned for it.
 */
public class CheckResult
{
    private final int categoryIndex;
    private final double likelihood;
    private final double difference;

    public CheckResult(int categoryIndex, double likelihood, double difference)
    {
        this.categoryIndex = categoryIndex;
        this.likelihood = likelihood;
        this.difference = difference;
    }

    public int getCategoryIndex()
    {
        return categoryIndex;
    }

    public double getLikelihood()
    {
        return likelihood;
    }

    /**
     * The likelihood as a percentage: 0.8 gives 80.
     */
    public double getPercent()
    {
        return likelihood * 100D;
    }

    public double getDifference()
    {
        return difference;
    }

    public boolean isValid()
    {
        return categoryIndex >= 0 && !Double.isNaN(likelihood);
    }
}
