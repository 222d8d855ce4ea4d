/*
 * Polls the parallel channel for its status and hardware info while holding the channel lock. It
 * then sends both to the notifier after the lock is released, so notifier callbacks never run
 * under that lock.
 */
package com.sankuai.erp.core.driver.parallel;

import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.driver.Notifier;
import com.sankuai.erp.core.driver.networkV2.SyncChannelMonitorV2;

/**
 *   检测回调stat
 */
public class ParallelChannelMonitor extends SyncChannelMonitorV2<ParallelChannel> {

    public ParallelChannelMonitor(ParallelChannel channel, Notifier notifier,
                                  ConnectionParameter connectionParameter) {
        super(channel, notifier, connectionParameter);
    }

    @Override
    protected void monitorOnce() {
        DriverStatus status;
        DriverHardWareInfo info;
        synchronized (channel) {
            status = channel.monitor();
            info = channel.queryDriverHardWareInfo();
        }
        // Both values were read together under the lock; hardware info is sent before status.
        notifier.notifyDriverHardWareInfo(info);
        notifier.notifyDriverStatus(status);
    }

}
