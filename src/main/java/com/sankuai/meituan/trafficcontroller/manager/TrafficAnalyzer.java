/*
 * Tracks when the last allowed request for one URL prefix happened and refuses requests that
 * arrive within the strategy's timeInterval milliseconds of it.
 */
package com.sankuai.meituan.trafficcontroller.manager;

import com.sankuai.meituan.trafficcontroller.bean.TrafficStrategy;

class TrafficAnalyzer {
    private long lastRequestTime;
    private TrafficStrategy strategy;

    TrafficAnalyzer(TrafficStrategy strategy) {
        this.strategy = strategy;
    }

    boolean isRateLimited() {
        if (strategy == null) {
            return false;
        }
        final long now = System.currentTimeMillis();
        // Only an allowed request moves lastRequestTime, so a stream of refused calls does not
        // extend the window. Example: with an interval of 1000 and the last allowed call at 5000,
        // a call at 5400 is limited, while one at 6000 passes and becomes the new start.
        // lastRequestTime starts at 0, so the first call passes.
        boolean isLimited = now - lastRequestTime < strategy.timeInterval;
        if (!isLimited) {
            lastRequestTime = now;
        }
        return isLimited;
    }
}
