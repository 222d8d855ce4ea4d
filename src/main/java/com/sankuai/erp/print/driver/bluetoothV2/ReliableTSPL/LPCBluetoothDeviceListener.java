/*
 * Reacts to system Bluetooth events for this printer only, matching the event's device address
 * against the suffix parsed from the driver's puid. An ACL connection asks monitorExecutor to drop
 * the status-check task and starts the polling executor unless one is already active. An ACL
 * disconnect is ignored while CONNECTING. Otherwise it is classed as unbonded, Bluetooth off or a
 * plain disconnect, and the first two also stop the polling executor. A bond change to bonded
 * publishes DISCONNECT so the status task reconnects. Losing the bond publishes BLUETOOTH_UNBOND
 * and stops polling.
 */
package com.sankuai.erp.print.driver.bluetoothV2.ReliableTSPL;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.erp.print.driver.bluetooth.AndroidBluetoothProxy;
import com.sankuai.erp.print.driver.bluetooth.AndroidBluetoothService;
import com.sankuai.erp.print.driver.bluetooth.BluetoothException;

class LPCBluetoothDeviceListener implements AndroidBluetoothService.OnDeviceStateListener {
    final LPCBluetoothMonitor monitor;

    @Override
    public void onAclConnected(BluetoothDevice device) {
        // Events for any other device are ignored.
        if (TextUtils.equals(PuidUtils.parseSuffix(monitor.driver.puid), device.getAddress())) {
            if (monitor.monitorExecutor != null) {
                monitor.monitorExecutor.remove(monitor.statusCheckTask);
            }
            // Skips creating a second polling executor while one is still running; startMyExecutor
            // makes the same check.
            if (CommonUtils.isThreadPoolActive(monitor.myExecutor)) {
                return;
            }
            monitor.startMyExecutor();
        }
    }

    @Override
    public void onAclDisconnected(BluetoothDevice device) {
        if (TextUtils.equals(PuidUtils.parseSuffix(monitor.driver.puid), device.getAddress())) {
            //处于开启中的状态下不进行断开状态回调
            if (monitor.driver.status == DriverStatus.CONNECTING) {
                return;
            }
            //如果没有配对直接设置为未配对
            if (!AndroidBluetoothProxy.isDeviceBonded(device.getAddress())) {
                LPCBluetoothDriver2.LOGGER.info("onDeviceDisconnected() -> puid:{} 取消配对！", monitor.driver.puid);
                monitor.driver.notifyDriverStatus(DriverStatus.BLUETOOTH_UNBOND);
                monitor.shutdownExecutor(monitor.myExecutor);
                return;
            }
            //如果系统蓝牙关闭直接设置为蓝牙关闭状态
            try {
                if (!AndroidBluetoothProxy.isBluetoothEnable()) {
                    LPCBluetoothDriver2.LOGGER.info("onDeviceDisconnected() -> 系统蓝牙关闭");
                    monitor.driver.notifyDriverStatus(DriverStatus.BLUETOOTH_OFF);
                    monitor.shutdownExecutor(monitor.myExecutor);
                    return;
                }
            } catch (BluetoothException e) {
                LPCBluetoothDriver2.LOGGER.error("onDeviceDisconnect() -> error:{}", e);
                LPCBluetoothDriver2.LOGGER.info("onDeviceDisconnected() -> 系统蓝牙关闭");
                monitor.driver.notifyDriverStatus(DriverStatus.BLUETOOTH_OFF);
                monitor.shutdownExecutor(monitor.myExecutor);
                return;
            }
            //以上都不符合默认初始化为disconnect状态
            LPCBluetoothDriver2.LOGGER.info("onDeviceDisconnected() -> puid:{} 断连！", monitor.driver.puid);
            monitor.driver.notifyDriverStatus(DriverStatus.DISCONNECT);
        }
    }

    @Override
    public void onBondStateChanged(BluetoothDevice device) {
        if (TextUtils.equals(PuidUtils.parseSuffix(monitor.driver.puid), device.getAddress())) {
            //以已配对进行断连
            if (AndroidBluetoothProxy.isDeviceBonded(device.getAddress())) {
                LPCBluetoothDriver2.LOGGER.info("onDeviceBondStateChange() -> puid:{} 已配对，通知断连，触发打印机重连！", monitor.driver.puid);
                monitor.driver.notifyDriverStatus(DriverStatus.DISCONNECT);
            } else {
                //设置取消配对状态
                LPCBluetoothDriver2.LOGGER.info("onDeviceBondStateChange -> puid:{} 取消配对！", monitor.driver.puid);
                monitor.driver.notifyDriverStatus(DriverStatus.BLUETOOTH_UNBOND);
                monitor.shutdownExecutor(monitor.myExecutor);
            }
        }
    }

    LPCBluetoothDeviceListener(LPCBluetoothMonitor monitor) {
        this.monitor = monitor;
    }
}
