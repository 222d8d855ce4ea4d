/*
 * Periodically polls a channel for its connection status and hardware info and passes both to a
 * notifier on one scheduled thread. start creates the executor only if none is active and the
 * monitor is not released, then schedules polling with no initial delay. release sets the released
 * flag and shuts the executor down. Each run also checks the flag and stops the executor itself,
 * so a released monitor can never be started again.
 */
package com.sankuai.erp.core.driver;

import com.sankuai.erp.core.CustomThreadFactory;
import com.sankuai.erp.core.SafeRunnable;
import com.sankuai.erp.core.utils.CommonUtils;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChannelMonitor implements Monitor {

    protected final Channel channel;
    protected final Notifier notifier;
    
    /**
     * connection check interval, in millisecond
     */
    private final int period;

    protected final AtomicBoolean released;

    private ScheduledThreadPoolExecutor executor;

    public ChannelMonitor(Channel channel, Notifier notifier, int period) {
        this.channel = channel;
        this.notifier = notifier;
        this.period = period;
        this.released = new AtomicBoolean(false);
    }

    protected void notifyDriverInfo() {
        notifier.notifyDriverStatus(channel.monitor()); // 通知当前连接主机状态
        notifier.notifyDriverHardWareInfo(channel.queryDriverHardWareInfo());// 通知硬件状态信息
    }

    @Override
    public void release() {
        // Set before the shutdown so that a run already in progress, or any later start call, sees
        // the release and stops.
        released.set(true);
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    @Override
    public void start() {
        if (CommonUtils.isThreadPoolActive(executor)) {
            return;
        }
        if (released.get()) {
            return;
        }
        executor = new ScheduledThreadPoolExecutor(1, new CustomThreadFactory("ChannelMonitorExecutor"),
                new ThreadPoolExecutor.DiscardOldestPolicy());
        // With a fixed delay, the period counts from the end of one poll to the start of the next,
        // so a slow channel query never makes runs overlap.
        executor.scheduleWithFixedDelay(new SafeRunnable() {

            @Override
            public void doRun() {
                if (released.get()) {
                    executor.shutdownNow();
                    return;
                }
                // 通知当前连接主机状态
                // 通知硬件状态信息
                notifyDriverInfo();
            }
        }, 0, period, TimeUnit.MILLISECONDS);
    }
}
