/*
 * Callback for one reconnect attempt: it turns the boolean result into OK or DISCONNECT. It then
 * starts the driver's monitor and controller again, whatever the result.
 */
package com.sankuai.erp.print.driver.bluetoothV2;

import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.driver.Channel;

class ReconnectConnectListener implements Channel.OnConnectListener {
    final BluetoothReconnectTask task;

    @Override
    public void onConnect(boolean result) {
        this.task.monitor.driver.notifyDriverStatus(result ? DriverStatus.OK : DriverStatus.DISCONNECT);
        // start() rebuilds channel polling if a listener had shut it down, and it does nothing
        // once the monitor is released.
        this.task.monitor.driver.monitor.start();
        this.task.monitor.driver.controller.start();
    }

    ReconnectConnectListener(final BluetoothReconnectTask task) {
        this.task = task;
    }
}
