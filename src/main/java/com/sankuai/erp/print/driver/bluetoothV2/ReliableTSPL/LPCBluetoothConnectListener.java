/*
 * Handles the result of the status task's reconnect: publishes OK or DISCONNECT, then starts the
 * driver's monitor and controller whether or not the connection succeeded.
 */
package com.sankuai.erp.print.driver.bluetoothV2.ReliableTSPL;

import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.driver.Channel;

class LPCBluetoothConnectListener implements Channel.OnConnectListener {
    final LPCBluetoothStatusTask task;

    @Override
    public void onConnect(boolean success) {
        task.monitor.driver.notifyDriverStatus(success ? DriverStatus.OK : DriverStatus.DISCONNECT);
        task.monitor.driver.monitor.start();
        task.monitor.driver.controller.start();
    }

    LPCBluetoothConnectListener(LPCBluetoothStatusTask task) {
        this.task = task;
    }
}
