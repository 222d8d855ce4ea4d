/*
 * Turning Bluetooth on publishes DISCONNECT so the status task reconnects. Every other state,
 * including the transitional turning-on and turning-off states, publishes BLUETOOTH_OFF and stops
 * the polling executor.
 */
package com.sankuai.erp.print.driver.bluetoothV2.ReliableTSPL;

import android.bluetooth.BluetoothAdapter;

import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.print.driver.bluetooth.AndroidBluetoothService;

class LPCBluetoothStateListener implements AndroidBluetoothService.OnStateChangeListener {
    final LPCBluetoothMonitor monitor;

    @Override
    public void onStateChanged(int newState) {
        if (BluetoothAdapter.STATE_ON == newState) {
            LPCBluetoothDriver2.LOGGER.info("onBluetoothStateChange() -> puid:{} 系统蓝牙打开，通知断连，触发打印机重连！", monitor.driver.puid);
            monitor.driver.notifyDriverStatus(DriverStatus.DISCONNECT);
        } else {
            LPCBluetoothDriver2.LOGGER.info("onBluetoothStateChange（） -> 系统蓝牙关闭");
            monitor.driver.notifyDriverStatus(DriverStatus.BLUETOOTH_OFF);
            // It is restarted by startMyExecutor, which start and onAclConnected call.
            monitor.shutdownExecutor(monitor.myExecutor);
        }
    }

    LPCBluetoothStateListener(LPCBluetoothMonitor monitor) {
        this.monitor = monitor;
    }
}
