/*
 * Polls a serial channel for hardware info and status, reports both to the notifier, and reopens
 * the port when the status is DISCONNECT. Both the queries and the reopen hold the channel's lock,
 * the same lock TaskController takes, while the notifications are sent without holding it.
 */
package com.sankuai.erp.core.driver.com;

import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.Notifier;
import com.sankuai.erp.core.driver.network.SyncChannelMonitor;

/**
 * 功  能：串口监听器
 */
public class CommChannelMonitor extends SyncChannelMonitor {

    public CommChannelMonitor(final Channel channel, final Notifier notifier, final int monitorInterval) {
        super(channel, notifier, monitorInterval);
    }

    @Override
    protected void notifyDriverInfo() {

        DriverHardWareInfo driverHardWareInfo;
        DriverStatus status;
        synchronized (channel) {
            driverHardWareInfo = channel.queryDriverHardWareInfo();
            status = channel.monitor();
        }
        notifier.notifyDriverHardWareInfo(driverHardWareInfo);
        notifier.notifyDriverStatus(status);

        synchronized (channel) {
            if (DriverStatus.DISCONNECT == status) {
                ((ICommChannel) channel).ensureOpen();
            }
        }
    }
}
