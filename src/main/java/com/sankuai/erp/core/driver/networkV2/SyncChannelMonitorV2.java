/*
 * Polls a channel on one background thread and reports its status and hardware info to a notifier
 * after each round. start schedules monitorOnce with no initial delay and the configured interval
 * as a fixed delay between the end of one round and the start of the next. release sets the
 * released flag and stops the executor. The flag is checked in each scheduled run and again inside
 * the channel lock, so a round that starts after release does no channel work.
 */
package com.sankuai.erp.core.driver.networkV2;

import com.sankuai.erp.core.CustomThreadFactory;
import com.sankuai.erp.core.SafeRunnable;
import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.driver.Monitor;
import com.sankuai.erp.core.driver.Notifier;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 在线监测器，定时查询通道状态及硬件信息。
 * channel.monitor和channel.queryDriverHardWareInfo须要mutual exclusive地进行。
 *
 * @param <T> 通道类型
 */
public class SyncChannelMonitorV2<T extends ChannelV2> implements Monitor {

    private static final Logger logger = LoggerFactory.getLogger("SyncChannelMonitorV2");
    protected final T channel;
    protected final Notifier notifier;
    private final ConnectionParameter parameter;
    /**
     * Once true it stays true: start no longer creates an executor, and rounds are skipped.
     */
    protected final AtomicBoolean released;
    private ScheduledThreadPoolExecutor executor;

    public SyncChannelMonitorV2(T channel, Notifier notifier, ConnectionParameter parameter) {
        this.channel = channel;
        this.notifier = notifier;
        this.parameter = parameter;
        this.released = new AtomicBoolean(false);
    }

    /**
     * 告知一次在线状态。
     */
    protected void monitorOnce() {
        final DriverStatus driverStatus;
        final DriverHardWareInfo driverHardWareInfo;
        // Locking on the channel object makes this round exclusive with the channel's synchronized
        // methods, such as NetworkChannelV2.connect and release. Notifications run after the lock
        // is dropped, so a slow notifier does not hold it.
        synchronized (channel) {
            // Checked under the lock, so a release that happened while this thread waited for the
            // lock skips the round.
            if (released.get())
                return;

            driverStatus = channel.monitor();
            //获取硬件信息
            driverHardWareInfo = channel.queryDriverHardWareInfo();
        }
        notifier.notifyDriverStatus(driverStatus);//通知状态变更
        notifier.notifyDriverHardWareInfo(driverHardWareInfo);
    }

    /**
     * 释放渠道相关的资源
     */
    @Override
    public void release() {
        logger.info("SyncChannelMonitorV2(" + this.hashCode() + "):" + "begin release");
        released.set(true);

        if (executor != null) {
            logger.info("SyncChannelMonitorV2(" + this.hashCode() + "): thread shutdown Executor(" + executor.hashCode() + ")");
            // shutdownNow cancels the scheduled repeats and interrupts the worker thread.
            executor.shutdownNow();
        } else {
            logger.info("SyncChannelMonitorV2(" + this.hashCode() + "): Executor为null，不能shutdown");
        }
    }

    /**
     * 开始
     */
    @Override
    public void start() {
        logger.info("SyncChannelMonitorV2(" + this.hashCode() + "): " + " begin start");
        //检查是否存在已开启的监控线程，存在则返回
        if (CommonUtils.isThreadPoolActive(executor)) {
            logger.info("SyncChannelMonitorV2(" + this.hashCode() + "):myExecutor(" + executor.hashCode() + ") already exits!!");
            return;
        }
        logger.info("SyncChannelMonitorV2(" + this.hashCode() + "):myExecutor begin create!!");
        // A released monitor does not start again.
        if (released.get()) return;
        // One thread only, and a fixed-delay schedule, so rounds never overlap.
        executor = new ScheduledThreadPoolExecutor(
                1, // 一个线程就可以
                new CustomThreadFactory("ChannelMonitorExecutorV2"),
                new ThreadPoolExecutor.DiscardOldestPolicy());
        logger.info("SyncChannelMonitorV2(" + this.hashCode() + "):myExecutor create done and begin start!!" + " + Executor:" + executor.hashCode());
        executor.scheduleWithFixedDelay(new SafeRunnable() {
            @Override
            public void doRun() {
                // The task also stops its own executor when it sees the flag.
                if (released.get()) {
                    executor.shutdownNow();
                    return;
                }
                monitorOnce();
            }
        }, 0, parameter.getMonitorInterval(), TimeUnit.MILLISECONDS);
        logger.info("SyncChannelMonitorV2(" + this.hashCode() + "):myExecutor(" + executor.hashCode() + ") start done!!");
    }
}
