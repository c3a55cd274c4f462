package dev.lone.wraith.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;

import org.junit.jupiter.api.Test;

class NeuralNetworkTest
{
    @Test
    void learnsSeparableCategoriesWhileTheRateDecaysToItsMinimum()
    {
        NeuralNetwork network = new NeuralNetwork(3, 0.5, 0.5, 0.1);
        assertFalse(network.evaluate(new double[] {1, 2, 3}).isValid(), "nothing learned yet");

        // Category 0 lies around x = 1, category 2 around x = 9 (there is no category 1); y is noise in both, z is
        // far larger in both and tells nothing either.
        Random random = new Random(3);
        for (int i = 0; i < 20; i++)
        {
            network.addData(new DataPoint(false, 0, new double[] {1 + random.nextGaussian(), random.nextDouble() * 5, 1000 + random.nextDouble()}));
            network.addData(new DataPoint(true, 2, new double[] {9 + random.nextGaussian(), random.nextDouble() * 5, 1000 + random.nextDouble()}));
        }
        network.prepareData();
        network.initialize();
        double[] rates = new double[4];
        for (int epoch = 0; epoch < 4; epoch++)
        {
            network.trainEpoch();
            rates[epoch] = network.getInfo().getMultiplier();
        }
        assertEquals(0.25, rates[0], 1e-9);
        assertEquals(0.125, rates[1], 1e-9);
        assertEquals(0.1, rates[2], 1e-9);
        assertEquals(0.1, rates[3], 1e-9);
        PunishmentStep info = network.getInfo();
        assertEquals(4, info.getStep());
        assertEquals(3, info.getThreshold());
        assertEquals(3, info.getCooldown());

        CheckResult low = network.evaluate(new double[] {2, 4, 1000.5});
        CheckResult high = network.evaluate(new double[] {8, 0.5, 1000.2});
        assertEquals(0, low.getCategoryIndex());
        assertEquals(2, high.getCategoryIndex());
        assertTrue(low.getLikelihood() > 0.5 && low.getLikelihood() <= 1, "" + low.getLikelihood());
        // Far outside what was learned still goes to the nearer side, as likely as at its edge.
        assertEquals(2, network.evaluate(new double[] {500, 2, 1000}).getCategoryIndex());
        assertEquals(network.evaluate(new double[] {500, 2, 1000}).getLikelihood(), network.evaluate(new double[] {15, 2, 1000}).getLikelihood(), 1e-9);

        // Initializing again restarts the rate and epoch count; the data stays.
        network.initialize();
        assertEquals(0.5, network.getInfo().getMultiplier());
        assertEquals(0, network.getInfo().getStep());
        assertEquals(40, network.getData().size());
    }
}
