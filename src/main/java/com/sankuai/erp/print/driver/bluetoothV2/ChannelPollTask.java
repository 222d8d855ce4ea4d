/*
 * Body of the channel polling schedule: each run polls through the monitor. After release it shuts
 * down its own pool instead, so the fixed-delay schedule ends.
 */
package com.sankuai.erp.print.driver.bluetoothV2;

import com.sankuai.erp.core.SafeRunnable;

class ChannelPollTask extends SafeRunnable {
    final BluetoothChannelMonitor monitor;

    @Override
    public void doRun() {
        // 已释放时停止通道监控
        if (this.monitor.released.get()) {
            this.monitor.channelExecutor.shutdownNow();
        } else {
            this.monitor.pollStatus();
        }
    }

    ChannelPollTask(final BluetoothChannelMonitor monitor) {
        this.monitor = monitor;
    }
}
