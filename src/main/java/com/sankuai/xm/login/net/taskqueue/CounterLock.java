/*
 * A wake-up signal that is not lost: signal counts and notifies, and awaitAndReset sleeps only if
 * no signal has arrived since the last reset, then clears the count so that many signals cause one
 * wake-up.
 */
package com.sankuai.xm.login.net.taskqueue;

public class CounterLock {
    private Object monitor = new Object();
    private long count = 0;

    /**
     * 唤醒锁
     */
    public void signal() {
        synchronized (monitor) {
            ++count;
            monitor.notify();
        }
    }

    /**
     * 等待锁
     *
     * @param timeout 超时等待时间
     */
    public void awaitAndReset(long timeout) {
        synchronized (monitor) {
            if (count == 0) {
                waitTimeout(timeout);
            }
            count = 0;
        }
    }

    private void waitTimeout(long timeout) {
        try {
            // A timeout of zero or less returns at once instead of waiting forever; an interrupt
            // also just ends the wait.
            if (timeout > 0) {
                monitor.wait(timeout);
            }
        } catch (final InterruptedException ignore) {
        }
    }
}
