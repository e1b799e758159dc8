package com.quaretix.myenergica.model;

/**
 * Alpha samples (0..1) of one heartbeat: a strong pulse, a weaker second pulse, then rest.
 */
public class HeartBeat {

    private static final int    SIZE = 300;
    private static final double REST = 0.2;

    private final double[] samples = new double[SIZE];

    public HeartBeat() {
        for (int i = 0; i < SIZE; i++) {
            double t = (double) i / SIZE;
            double first = pulse(t, 0.10);
            double second = 0.7 * pulse(t, 0.30);
            samples[i] = REST + (1.0 - REST) * Math.max(first, second);
        }
    }

    // Gaussian bump centred on c, about 0.1 of the beat wide
    private static double pulse(double t, double c) {
        double d = (t - c) / 0.04;
        return Math.exp(-d * d / 2);
    }

    public double getSample(int i) {
        return samples[i];
    }

    public int getSize() {
        return SIZE;
    }
}
