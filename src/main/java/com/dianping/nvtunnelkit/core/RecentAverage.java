package com.dianping.nvtunnelkit.core;

import java.util.ArrayDeque;

/**
 * The average of the last few values recorded (a connection's round trips and jitter).
 */
public class RecentAverage {
    private final int size;
    private final ArrayDeque<Integer> values = new ArrayDeque<>();

    public RecentAverage(int size) {
        this.size = size;
    }

    public synchronized void add(int value) {
        if (values.size() == size) {
            values.removeFirst();
        }
        values.addLast(value);
    }

    /**
     * The average of the recorded values, 0 before any.
     */
    public synchronized int getAverage() {
        if (values.isEmpty()) {
            return 0;
        }
        long sum = 0;
        for (int value : values) {
            sum += value;
        }
        return (int) (sum / values.size());
    }

    /**
     * The recorded values' average, least and most; none recorded is an error.
     */
    public synchronized RttInfo getRttInfo() throws Exception {
        if (values.isEmpty()) {
            throw new Exception("no value recorded");
        }
        RttInfo info = new RttInfo();
        info.average = getAverage();
        info.min = Integer.MAX_VALUE;
        for (int value : values) {
            info.min = Math.min(info.min, value);
            info.max = Math.max(info.max, value);
        }
        return info;
    }

    public static class RttInfo {
        public int average;
        public int min;
        public int max;
    }
}
