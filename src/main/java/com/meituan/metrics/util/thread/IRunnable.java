/*
 * A Runnable whose run only sets a flag, which reset clears so the same instance can be reused.
 */
package com.meituan.metrics.util.thread;

/**
 * Runnable维护了一个标志符，表示它是否执行过。
 */
public class IRunnable implements Runnable {
    protected boolean executed = false;

    @Override
    public void run() {
        executed = true;
    }

    public void reset() {
        executed = false;
    }

    public boolean isExecuted() {
        return executed;
    }
}
