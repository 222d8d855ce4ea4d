/*
 * Maps system Bluetooth adapter state changes to driver statuses for this printer. Turning on
 * reports DISCONNECT, so the reconnect task starts connecting. Any other state reports
 * BLUETOOTH_OFF and stops channel polling.
 */
package com.sankuai.erp.print.driver.bluetoothV2;

import android.bluetooth.BluetoothAdapter;

import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.print.driver.bluetooth.AndroidBluetoothService;

class BluetoothStateListener implements AndroidBluetoothService.OnStateChangeListener {
    final BluetoothChannelMonitor monitor;

    @Override
    public void onStateChanged(int state) {
        // Only STATE_ON counts as on; STATE_TURNING_ON and STATE_TURNING_OFF fall into the off
        // branch, so the last event in a sequence sets the final status.
        if (BluetoothAdapter.STATE_ON == state) {
            BluetoothDriverV2.logger.info("onBluetoothStateChange() -> puid:{} 系统蓝牙打开，通知断连，" + "触发打印机重连！", this.monitor.driver.puid);
            this.monitor.driver.notifyDriverStatus(DriverStatus.DISCONNECT);
        } else {
            BluetoothDriverV2.logger.debug("onBluetoothStateChange（）" + " -> 系统蓝牙关闭");
            this.monitor.driver.notifyDriverStatus(DriverStatus.BLUETOOTH_OFF);
            this.monitor.shutdownExecutor(this.monitor.channelExecutor);
        }
    }

    BluetoothStateListener(final BluetoothChannelMonitor monitor) {
        this.monitor = monitor;
    }
}
