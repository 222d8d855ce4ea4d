/*
 * Queries a channel's hardware info and status together while holding the channel's lock, then
 * passes both to the notifier after the lock is released.
 */
package com.sankuai.erp.core.driver.network;

import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.ChannelMonitor;
import com.sankuai.erp.core.driver.Notifier;

public class SyncChannelMonitor extends ChannelMonitor {
    @Override
    protected void notifyDriverInfo() {
        DriverHardWareInfo info;
        DriverStatus status;
        // Holding the channel lock keeps both queries from interleaving with other code that
        // synchronizes on the same channel object, such as a transmit.
        synchronized (channel) {
            info = channel.queryDriverHardWareInfo();
            status = channel.monitor();
        }
        // Status is notified before hardware info, and neither notification holds the lock.
        notifier.notifyDriverStatus(status);
        notifier.notifyDriverHardWareInfo(info);
    }

    public SyncChannelMonitor(Channel channel, Notifier notifier, int timeout) {
        super(channel, notifier, timeout);
    }
}
