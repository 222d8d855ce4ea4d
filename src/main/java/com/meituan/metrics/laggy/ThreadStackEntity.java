package com.meituan.metrics.laggy;

/**
 * One sample of the main thread's stack taken while the thread lagged: when, and the stack.
 */
public class ThreadStackEntity {

    public final long time;
    public final String stack;

    public ThreadStackEntity(long time, String stack) {
        this.time = time;
        this.stack = stack;
    }
}
