/*
 * Times print transmissions per task. createAccumulator makes a TransmitTimeAccumulator and
 * registers it under the task id in a 128-entry LRU cache, and other code finds it with
 * getAccumulator and drops it with removeAccumulator. Each accumulator holds three separate
 * stopwatches, for send, wait and receive, and each one sums the milliseconds across its start and
 * stop pairs. The total is the sum of the three.
 */
package com.sankuai.erp.core.utils;

import com.sankuai.erp.core.bean.LruCache;

/**
 * 计算打印耗时
 */
public final class TimeCalcUtil {

    /**
     * 缓存耗时统计，提供查询
     * 缓存 128 条
     */
    private static final LruCache<String, TransmitTimeAccumulator> cache = new LruCache<>(128);

    public static TransmitTimeAccumulator createAccumulator(String taskId) {
        TransmitTimeAccumulator accumulator = new TransmitTimeAccumulator();
        // With a null or empty task id the accumulator is returned but never cached, so
        // getAccumulator cannot find it later.
        if (!StringUtil.isEmpty(taskId)) {
            cache.put(taskId, accumulator);
        }
        return accumulator;
    }

    private TimeCalcUtil() {
    }

    public static TransmitTimeAccumulator getAccumulator(String taskId) {
        return cache.get(taskId);
    }

    public static void removeAccumulator(String taskId) {
        cache.remove(taskId);
    }

    /**
     * Call start before stop. Each stop adds the time since the last start, so a second stop
     * without a new start adds the span from that old start again, and a stop that never had a
     * start counts from 0.
     */
    private static class TimeAccumulator {
        private long accumulated;
        private long lastStart;

        public void stop() {
            accumulated += TimeUtils.nowMillis() - lastStart;
        }

        public void start() {
            lastStart = TimeUtils.nowMillis();
        }

        public long getAccumulated() {
            return accumulated;
        }
    }

    public static class TransmitTimeAccumulator {
        private TimeAccumulator sendAccumulator = new TimeAccumulator();
        private TimeAccumulator waitAccumulator = new TimeAccumulator();
        public TimeAccumulator receiveAccumulator = new TimeAccumulator();

        private TransmitTimeAccumulator() {
        }

        public void stopWait() {
            // The stop methods repeat TimeAccumulator.stop's arithmetic on the fields directly, so
            // the same start-before-stop rule applies.
            waitAccumulator.accumulated += TimeUtils.nowMillis() - waitAccumulator.lastStart;
        }

        public void stopSend() {
            sendAccumulator.accumulated += TimeUtils.nowMillis() - sendAccumulator.lastStart;
        }

        public void stopReceive() {
            receiveAccumulator.accumulated += TimeUtils.nowMillis() - receiveAccumulator.lastStart;
        }

        public void startWait() {
            waitAccumulator.lastStart = TimeUtils.nowMillis();
        }

        public void startSend() {
            sendAccumulator.lastStart = TimeUtils.nowMillis();
        }

        public void startReceive() {
            receiveAccumulator.lastStart = TimeUtils.nowMillis();
        }

        public long getWaitTime() {
            return waitAccumulator.getAccumulated();
        }

        public long getSendTime() {
            return sendAccumulator.getAccumulated();
        }

        public long getReceiveTime() {
            return receiveAccumulator.getAccumulated();
        }

        public long getTotalTime() {
            // Phases that are timed at the same moment are each counted in full, so the total can
            // exceed the wall time.
            return getSendTime() + getWaitTime() + getReceiveTime();
        }
    }
}
