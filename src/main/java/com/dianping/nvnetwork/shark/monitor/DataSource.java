/*
 * Collects TCP RTT, HTTP RTT, TTFB and throughput samples into small sliding windows and turns
 * their averages into a GOOD or BAD verdict for the listener. Each record call hands its sample to
 * MonitorExecutor, and the queued task appends it to its window and sets a pending bit. A verdict
 * is computed only after TCP RTT, HTTP RTT and TTFB have each arrived at least once since the
 * previous verdict, and only while NetMonitorConfig reports monitoring enabled.
 */
package com.dianping.nvnetwork.shark.monitor;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * 原始网络质量数据
 */
public class DataSource {

    /**
     * The TCP RTT, HTTP RTT and throughput windows hold 4 samples, and the TTFB window holds 8.
     */
    private static final int DEFAULT_QUEUE_SIZE = 4;
    private LinkedBlockingLimitQueue tcpRttQueue = new LinkedBlockingLimitQueue(DEFAULT_QUEUE_SIZE);
    private LinkedBlockingLimitQueue httpRttQueue = new LinkedBlockingLimitQueue(DEFAULT_QUEUE_SIZE);
    private LinkedBlockingLimitQueue ttfbQueue = new LinkedBlockingLimitQueue(DEFAULT_QUEUE_SIZE * 2);
    private LinkedBlockingLimitQueue throughputQueue = new LinkedBlockingLimitQueue(DEFAULT_QUEUE_SIZE);

    private OnNetStatusListener listener;
    private double tcpRttWeakLine;
    private double httpRttWeakLine;
    private double ttfbWeakLine;

    /**
     * Bit mask of the NetMonitorPassiveType values received since the last verdict; it is set and
     * cleared inside tasks that run on MonitorExecutor.
     */
    private int pendingFlags;

    public DataSource(double tcpRttWeakLine, double httpRttWeakLine, double ttfbWeakLine, OnNetStatusListener listener) {
        this.tcpRttWeakLine = tcpRttWeakLine;
        this.httpRttWeakLine = httpRttWeakLine;
        this.ttfbWeakLine = ttfbWeakLine;
        this.listener = listener;
    }

    @Deprecated
    public double getThroughputAverage() {
        return throughputQueue.average();
    }

    @Deprecated
    public double getHttpRttAverage() {
        return httpRttQueue.average();
    }

    @Deprecated
    public double getTcpRttAverage() {
        return tcpRttQueue.average();
    }

    @Deprecated
    public double getTtfbAverage() {
        return ttfbQueue.average();
    }

    @Deprecated
    public void recordThroughput(double throughput) {
    }

    @Deprecated
    public void recordHttpRtt(final double rtt) {
        enqueueSample(NetMonitorPassiveType.TYPE_HTTP_RTT, rtt);
    }

    @Deprecated
    public void recordTcpRtt(final double rtt) {
        enqueueSample(NetMonitorPassiveType.TYPE_TCP_RTT, rtt);
    }

    @Deprecated
    public void recordTtfb(final double ttfb) {
        enqueueSample(NetMonitorPassiveType.TYPE_TTFB, ttfb);
    }

    private void evaluateStatus() {
        // evaluate only once tcp rtt, http rtt and ttfb samples have all arrived
        if ((pendingFlags & (NetMonitorPassiveType.TYPE_TCP_RTT | NetMonitorPassiveType.TYPE_HTTP_RTT |
                NetMonitorPassiveType.TYPE_TTFB)) != (NetMonitorPassiveType.TYPE_TCP_RTT | NetMonitorPassiveType.TYPE_HTTP_RTT |
                NetMonitorPassiveType.TYPE_TTFB)) {
            return;
        }
        // Cleared before averaging, so the next verdict again waits for all three sample kinds.
        pendingFlags = 0;

        int countWeak = 0;
        countWeak += tcpRttQueue.average() > tcpRttWeakLine ? 1 : 0;
        countWeak += httpRttQueue.average() > httpRttWeakLine ? 1 : 0;
        // A TTFB window average of 0.0, which is what an empty window gives, is never counted as
        // weak.
        countWeak += (ttfbQueue.average() > 0 && ttfbQueue.average() > ttfbWeakLine) ? 1 : 0;

        // Two of the three measures over their weak lines give BAD: for example TCP RTT average
        // 0.4 over a 0.35 line and TTFB over its line, with HTTP RTT under its line, sum to 2.
        if (countWeak >= 2) {
            listener.onNetStatusChanged(NetMonitorStatus.BAD);
        } else {
            listener.onNetStatusChanged(NetMonitorStatus.GOOD);
        }
    }

    /**
     * Bounded window that keeps a running sum so average() does not rescan the elements.
     */
    static class LinkedBlockingLimitQueue extends LinkedBlockingDeque<Double> {
        private final int capacity;
        private double windowSum;

        public LinkedBlockingLimitQueue(int capacity) {
            this.capacity = capacity;
        }

        public double average() {
            int size = size();
            return size > 0 ? windowSum / size : 0.0;
        }

        /**
         * The running sum is updated only in this override, so samples must enter through offer
         * for average() to stay correct; for example [1,2,3,4] with sum 10 receiving 5 drops 1,
         * giving [2,3,4,5], sum 14 and average 3.5.
         */
        @Override
        public boolean offer(Double e) {
            if (size() == capacity) {
                windowSum = windowSum - poll();
            }
            boolean success = super.offer(e);
            if (success) {
                windowSum = windowSum + e;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Work is queued rather than done on the caller's thread; the pending bit is set even when
     * monitoring is disabled, so a verdict can fire on the first sample after it is enabled.
     */
    private void enqueueSample(final int passiveType, final double value) {
        MonitorExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                switch (passiveType) {
                    case NetMonitorPassiveType.TYPE_TCP_RTT:
                        tcpRttQueue.offer(value);
                        break;
                    case NetMonitorPassiveType.TYPE_HTTP_RTT:
                        httpRttQueue.offer(value);
                        break;
                    case NetMonitorPassiveType.TYPE_THROUGHPUT:
                        throughputQueue.offer(value);
                        break;
                    case NetMonitorPassiveType.TYPE_TTFB:
                        ttfbQueue.offer(value);
                        break;
                }
                pendingFlags = pendingFlags | passiveType;
                if (NetMonitorConfig.getInstance().isEnabled()) {
                    evaluateStatus();
                }
            }
        });
    }

    /**
     * The bit values match the FLAG_ constants in BaseNetStatusData.
     */
    interface NetMonitorPassiveType {
        int TYPE_TCP_RTT = 1;
        int TYPE_HTTP_RTT = 2;
        int TYPE_TTFB = 4;
        int TYPE_THROUGHPUT = 8;
    }
}
