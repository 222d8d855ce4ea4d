/*
 * Runs the subclass's poll() on one background thread with a fixed delay of periodMs between runs,
 * starting at once. A released flag ends polling for good: start does nothing once it is set, and
 * a running task shuts its executor down when it sees it.
 */
package com.sankuai.erp.core.driver;

import com.sankuai.erp.core.CustomThreadFactory;
import com.sankuai.erp.core.SafeRunnable;
import com.sankuai.erp.core.utils.CommonUtils;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * ScheduleMonitor - 提供定时监控方式
 */
public abstract class ScheduleMonitor implements Monitor {
    private final int periodMs;
    protected final AtomicBoolean released;
    protected final Notifier notifier;
    /**
     * Replaced by each successful start; it is null until the first start.
     */
    private ScheduledThreadPoolExecutor executor;

    public ScheduleMonitor(final Notifier notifier, final int periodMs) {
        this.notifier = notifier;
        this.periodMs = periodMs;
        this.released = new AtomicBoolean(false);
    }

    @Override
    public void release() {
        released.set(true);

        // Setting the flag first also stops a task that is already queued when the pool is no
        // longer active.
        if (CommonUtils.isThreadPoolActive(executor)) {
            executor.shutdownNow();
        }
    }

    protected abstract void poll();

    @Override
    public void start() {
        // A second start on a running monitor is ignored, so poll never gets two schedules.
        if (CommonUtils.isThreadPoolActive(executor)) {
            return;
        }

        if (released.get()) {
            return;
        }

        executor = new ScheduledThreadPoolExecutor(1,
                new CustomThreadFactory("ChannelMonitorExecutor"),
                new ThreadPoolExecutor.DiscardOldestPolicy()
        );
        executor.scheduleWithFixedDelay(new SafeRunnable() {
            @Override
            public void doRun() {
                if (released.get()) {
                    executor.shutdownNow();
                    return;
                }

                poll();
            }
        }, 0, periodMs, TimeUnit.MILLISECONDS);
    }
}
