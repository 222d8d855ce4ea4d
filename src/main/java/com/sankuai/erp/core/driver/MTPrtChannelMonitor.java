/*
 * Keeps a network printer channel alive with two separate single-thread schedules. The monitor
 * schedule polls status and hardware info every period milliseconds and passes them to the
 * notifier, then reconnects the monitor socket when the status is DISCONNECT. The data schedule
 * checks the data socket every five seconds and reconnects it when the check throws. start creates
 * each schedule only if its executor is inactive and does nothing after release. Both tasks cast
 * the channel to MTPrtNetworkChannel, so it must be that type.
 */
package com.sankuai.erp.core.driver;

import com.sankuai.erp.core.CustomThreadFactory;
import com.sankuai.erp.core.SafeRunnable;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.driver.network.MTPrtNetworkChannel;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class MTPrtChannelMonitor implements Monitor {

    protected final Channel channel;
    protected final Notifier notifier;

    /**
     * connection check interval, in millisecond
     */
    private final int period;

    protected final AtomicBoolean released;

    private ScheduledThreadPoolExecutor monitorExecutor;
    private ScheduledThreadPoolExecutor dataExecutor;

    /**
     * Fixed interval for the data-socket check, independent of the configurable monitor period.
     */
    private static final int CHECK_INTERVAL_MS = 5000;
    private static final Logger LOGGER = LoggerFactory.getLogger("MtPRTChannelMonitor");

    public MTPrtChannelMonitor(Channel channel, Notifier notifier, int period) {
        this.channel = channel;
        this.notifier = notifier;
        this.period = period;
        this.released = new AtomicBoolean(false);
    }

    /**
     * Any exception from the status check is treated as a dead data socket and triggers one
     * reconnect attempt. A failed reconnect is only logged, and the next scheduled run tries
     * again.
     */
    private void keepDataSocketAlive2(MTPrtNetworkChannel channel) {
        try {
            channel.checkDataSocketStatus();

        } catch (Exception e) {
            LOGGER.warn("keepDataSocketAlive()->checkSocketStatus error", e);
            try {
                // 重连数据通道socket
                channel.reconnectDataSocket();
            } catch (Exception reconnectException) {
                LOGGER.warn("keepChannelAlive 重新打开socket失败", reconnectException);
            }
        }
    }

    /**
     * Status and hardware info are reported before any reconnect, so a DISCONNECT reaches the
     * notifier even when the reconnect then succeeds.
     */
    protected void monitorChannel(MTPrtNetworkChannel channel) {
        DriverStatus driverStatus = channel.monitor();
        notifier.notifyDriverStatus(driverStatus); // 通知当前连接主机状态
        notifier.notifyDriverHardWareInfo(channel.queryDriverHardWareInfo());// 通知硬件状态信息

        if (DriverStatus.DISCONNECT == driverStatus) {
            try {
                LOGGER.info("monitor()-> reConnectMonitorSocket() ->正在重连");
                channel.reconnectMonitorSocket(); // 重连监控通道socket
            } catch (Exception e) {
                LOGGER.warn("monitor()->reConnectMonitorSocket()->重连失败", e);
            }
        }
    }

    @Override
    public void release() {
        // Set first so that a monitor-task run starting after this point shuts its executor down
        // itself.
        released.set(true);
        if (CommonUtils.isThreadPoolActive(monitorExecutor)) {
            monitorExecutor.shutdownNow();
        }
        if (CommonUtils.isThreadPoolActive(dataExecutor)) {
            dataExecutor.shutdownNow();
        }
    }

    @Override
    public void start() {
        if (released.get()) {
            return;
        }

        // Each executor is checked and recreated on its own, so if only one pool has stopped,
        // calling start again restarts just that one.
        if (!CommonUtils.isThreadPoolActive(monitorExecutor)) {
            monitorExecutor = new ScheduledThreadPoolExecutor(1, new CustomThreadFactory("ChannelMonitorExecutor"),
                    new ThreadPoolExecutor.DiscardOldestPolicy());
            monitorExecutor.scheduleWithFixedDelay(new SafeRunnable() {

                @Override
                public void doRun() {
                    if (released.get()) {
                        monitorExecutor.shutdownNow();
                        return;
                    }
                    monitorChannel((MTPrtNetworkChannel) channel);
                }
            }, 0, period, TimeUnit.MILLISECONDS);
        }

        if (!CommonUtils.isThreadPoolActive(dataExecutor)) {
            dataExecutor = new ScheduledThreadPoolExecutor(1, new CustomThreadFactory("DataChannelMonitorExecutor"),
                    new ThreadPoolExecutor.DiscardOldestPolicy());
            dataExecutor.scheduleWithFixedDelay(new SafeRunnable() {

                @Override
                public void doRun() {
                    MTPrtNetworkChannel dataChannel = (MTPrtNetworkChannel) channel;
                    LOGGER.info("keepDataSocketAlive()->checkSocketStatus");
                    // Holds the channel's lock through the check and any reconnect, so any code
                    // synchronizing on the same channel object waits while the data socket is
                    // being repaired.
                    synchronized (channel) {
                        keepDataSocketAlive2(dataChannel);
                    }
                }
            }, 0, CHECK_INTERVAL_MS, TimeUnit.MILLISECONDS);
        }
    }

}
