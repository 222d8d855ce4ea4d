package com.meituan.metrics.laggy;

/**
 * One sample of a thread's stack taken while the main thread lagged: when, and the frames.
 */
public class ThreadStackEntity {

    public final long timestamp;
    public final StackTraceElement[] stackTrace;

    public ThreadStackEntity(long timestamp, StackTraceElement[] stackTrace) {
        this.timestamp = timestamp;
        this.stackTrace = stackTrace == null ? new StackTraceElement[0] : stackTrace;
    }
}
