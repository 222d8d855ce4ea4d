/*
 * Runs on monitorExecutor at each interval: BLUETOOTH_OFF and BLUETOOTH_UNBOND are republished
 * unchanged. DISCONNECT triggers a connect attempt whose listener publishes the result and
 * restarts the monitor and controller. Any other status does nothing.
 */
package com.sankuai.erp.print.driver.bluetoothV2.ReliableTSPL;

import com.sankuai.erp.core.SafeRunnable;
import com.sankuai.erp.core.bean.DriverStatus;

class LPCBluetoothStatusTask extends SafeRunnable {
    final LPCBluetoothMonitor monitor;

    @Override
    public void doRun() {
        if (monitor.driver.status == DriverStatus.BLUETOOTH_OFF) {
            monitor.driver.notifyDriverStatus(monitor.driver.status);
            return;
        }

        if (monitor.driver.status == DriverStatus.BLUETOOTH_UNBOND) {
            monitor.driver.notifyDriverStatus(monitor.driver.status);
            return;
        }

        //之前没有连接上的状态下，应该去尝试重新连接
        if (monitor.driver.status == DriverStatus.DISCONNECT) {
            monitor.driver.channel.connect(new LPCBluetoothConnectListener(this));
        }
    }

    LPCBluetoothStatusTask(LPCBluetoothMonitor monitor) {
        this.monitor = monitor;
    }
}
