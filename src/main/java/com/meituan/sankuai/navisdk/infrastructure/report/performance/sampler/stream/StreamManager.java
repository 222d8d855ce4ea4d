package com.meituan.sankuai.navisdk.infrastructure.report.performance.sampler.stream;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Holds the network-traffic sampling settings the performance config delivers: which URLs to
 * watch, for how long, and when a recording counts as overflow.
 */
public class StreamManager {

    private static final StreamManager INSTANCE = new StreamManager();

    private volatile TrafficConfig config = new TrafficConfig();

    private StreamManager() {
    }

    public static StreamManager getInstance() {
        return INSTANCE;
    }

    /**
     * A null config turns sampling off.
     */
    public void setConfig(TrafficConfig config) {
        this.config = config != null ? config : new TrafficConfig();
    }

    @Keep
    public static class TrafficConfig {
        public boolean enable;
        /**
         * How long one recording runs, in milliseconds.
         */
        public long duration;
        public List<String> url;
        public boolean reportAllToS3;
        public boolean reportOverFlow;
        /**
         * Bytes above which a recording counts as overflow.
         */
        public long threshold;
    }
}
