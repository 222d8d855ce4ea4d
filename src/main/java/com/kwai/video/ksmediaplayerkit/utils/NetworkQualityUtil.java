package com.kwai.video.ksmediaplayerkit.utils;

import com.kuaishou.aegon.netcheck.NetworkQualityEstimator;

/**
 * The network engine's view of the network: a score and its metrics (null while unmeasured).
 */
public class NetworkQualityUtil {

    public static int getScore() {
        return NetworkQualityEstimator.getScore();
    }

    public static NetworkQualityEstimator.Metrics getMetrics() {
        return NetworkQualityEstimator.getMetrics();
    }
}
