/*
 * Runs every monitor interval on the reconnect pool and reads the driver's status field directly
 * each time. Its action therefore follows whatever status the listeners or connect callbacks last
 * reported.
 */
package com.sankuai.erp.print.driver.bluetoothV2;

import com.sankuai.erp.core.SafeRunnable;
import com.sankuai.erp.core.bean.DriverStatus;

class BluetoothReconnectTask extends SafeRunnable {
    final BluetoothChannelMonitor monitor;

    @Override
    public void doRun() {
        // 蓝牙关闭或未配对时重新通知当前状态，断连时重连，其余情况移除本任务
        if (this.monitor.driver.status == DriverStatus.BLUETOOTH_OFF) {
            this.monitor.driver.notifyDriverStatus(this.monitor.driver.status);
        } else if (this.monitor.driver.status == DriverStatus.BLUETOOTH_UNBOND) {
            this.monitor.driver.notifyDriverStatus(this.monitor.driver.status);
        } else if (this.monitor.driver.status == DriverStatus.DISCONNECT) {
            // The result arrives through ReconnectConnectListener. The task stays scheduled, so a
            // failed attempt that leaves DISCONNECT is retried on the next run.
            this.monitor.driver.channel.connect(new ReconnectConnectListener(this));
        } else {
            // Any other status, such as OK, ends the periodic run by dequeuing this task from the
            // pool it runs on.
            this.monitor.monitorExecutor.remove(this);
        }
    }

    BluetoothReconnectTask(final BluetoothChannelMonitor monitor) {
        this.monitor = monitor;
    }
}
