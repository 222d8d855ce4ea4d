package com.meituan.metrics.fsp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * First-screen (FSP) detection settings: on/off, page white and black lists, the sampling
 * interval, and per-page report delay, minimum view count and covered-area ratio.
 */
public class FspConfig {
    public boolean enabled;
    public boolean bottomCheckEnabled;
    public int sampleInterval = 100;
    public int minViewCount = 1;
    public float areaRatio = 0.5f;
    public final Set<String> whiteList = new HashSet<>();
    public final Set<String> blackList = new HashSet<>();
    public final Map<String, Integer> reportDelays = new HashMap<>();
    public final Map<String, Integer> minViewCounts = new HashMap<>();
    public final Map<String, Float> areaRatios = new HashMap<>();

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isInWhiteList(String pageName) {
        return whiteList.contains(pageName);
    }

    public boolean isInBlackList(String pageName) {
        return blackList.contains(pageName);
    }

    public boolean isBottomCheckEnabled() {
        return bottomCheckEnabled;
    }

    public int getSampleInterval() {
        return sampleInterval;
    }

    /** The page's own delay in ms, else the given default. */
    public int getReportDelay(String pageName, int defaultDelay) {
        Integer delay = reportDelays.get(pageName);
        return delay != null ? delay : defaultDelay;
    }

    public int getMinViewCount(String pageName) {
        Integer count = minViewCounts.get(pageName);
        return count != null ? count : minViewCount;
    }

    public float getAreaRatio(String pageName) {
        Float ratio = areaRatios.get(pageName);
        return ratio != null ? ratio : areaRatio;
    }
}
