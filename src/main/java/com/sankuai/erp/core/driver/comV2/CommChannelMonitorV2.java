package com.sankuai.erp.core.driver.comV2;

import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.driver.Notifier;
import com.sankuai.erp.core.driver.networkV2.SyncChannelMonitorV2;

public class CommChannelMonitorV2 extends SyncChannelMonitorV2<CommChannelV2> {

    public CommChannelMonitorV2(CommChannelV2 commChannel, Notifier notifier, ConnectionParameter connectionParameter) {
        super(commChannel, notifier, connectionParameter);
    }

    @Override
    protected void monitorOnce() {
        // Status, hardware info, both notifications and the close on a disconnect all run while holding the
        // channel lock. This means notifier callbacks execute under that lock too.
        synchronized (channel) {
            DriverStatus status = channel.monitor();
            notifier.notifyDriverHardWareInfo(channel.queryDriverHardWareInfo());
            notifier.notifyDriverStatus(status);
            if (DriverStatus.DISCONNECT == status) {
                channel.close();
            }
        }
    }
}
