/*
 * Channel monitor whose periodic driver-info step just calls monitor() on its channel. The
 * notifier and interval go to ChannelMonitor.
 */
package com.sankuai.erp.core.driver.comV2.wq;

import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.ChannelMonitor;
import com.sankuai.erp.core.driver.Notifier;

/**
 * 读通道的监控
 */
public class ReadChannelMonitor extends ChannelMonitor {
    private final Channel channel;
    public ReadChannelMonitor(Channel channel, Notifier notifier, int interval) {
        super(channel, notifier, interval);
        this.channel = channel;
    }

    @Override
    public void notifyDriverInfo() {
        channel.monitor();
    }
}
