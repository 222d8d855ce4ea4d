/*
 * Exposes network quality figures through one static, swappable provider. setQualityProvider
 * installs an INetworkQuality, and getMetrics2 and getQualityScore forward to it or fall back to
 * placeholders when none is set.
 */
package com.sankuai.meituan.player.vodlibrary.utils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

public class NetworkQualityUtil {
    public static class Metrics {
        @Keep
        public Metrics() {
            // Every field starts at -1, and this is the object getMetrics2 returns when no
            // provider is installed.
            this(-1, -1, -1, -1, -1);
        }

        @Keep
        public Metrics(float bandwidth, float latency, float packetLoss, int rttSamples, int sampleCount) {
            this.bandwidth = bandwidth;
            this.latency = latency;
            this.packetLoss = packetLoss;
            this.rttSamples = rttSamples;
            this.sampleCount = sampleCount;
        }

        public float bandwidth;
        public float latency;
        public float packetLoss;
        public int rttSamples;
        public int sampleCount;
    }

    public interface INetworkQuality {
        Metrics getMetrics();

        int getScore();
    }

    private static INetworkQuality qualityProvider = null;


    @NonNull
    public static Metrics getMetrics2() {
        // Copying the static field to a local means the null check and the call use the same
        // provider even if setQualityProvider runs in between.
        INetworkQuality provider = qualityProvider;
        if (provider != null) {
            return provider.getMetrics();
        }
        return new Metrics();
    }

    public static int getQualityScore() {
        INetworkQuality provider = qualityProvider;
        if (provider != null) {
            return provider.getScore();
        }
        // -1 means no provider, the same sentinel the default Metrics uses.
        return -1;
    }

    /**
     * Passing null removes the provider and restores both fallbacks.
     */
    public static void setQualityProvider(INetworkQuality provider) {
        qualityProvider = provider;
    }
}
