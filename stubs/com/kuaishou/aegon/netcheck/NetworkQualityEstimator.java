// Stand-in for the Kwai network engine's (Aegon) network-quality estimator, a native engine: nothing is measured here, so there are no metrics and the score is unknown (-1).
package com.kuaishou.aegon.netcheck;

public class NetworkQualityEstimator {

    public static class Metrics {
        public float gatewayLoss;
        public int gatewayRttMs;
        public int serverRttMs;
        public int downstreamThroughputKbps;
        public int signalStrength;
    }

    public static int getScore() {
        return -1;
    }

    public static Metrics getMetrics() {
        return null;
    }
}
