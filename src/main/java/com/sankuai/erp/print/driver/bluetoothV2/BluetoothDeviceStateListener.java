/*
 * Reacts to Android ACL and bond events for the driver's own printer, ignoring devices whose
 * address differs from the suffix of the driver's puid. A connection removes the reconnect task
 * and makes sure channel polling runs. A disconnection or bond change becomes a driver status
 * (BLUETOOTH_UNBOND, BLUETOOTH_OFF or DISCONNECT), and channel polling stops in the unbond and off
 * cases. The DISCONNECT status is the one BluetoothReconnectTask turns into a connect attempt.
 */
package com.sankuai.erp.print.driver.bluetoothV2;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.PuidUtils;
import com.sankuai.erp.print.driver.bluetooth.AndroidBluetoothProxy;
import com.sankuai.erp.print.driver.bluetooth.AndroidBluetoothService;
import com.sankuai.erp.print.driver.bluetooth.BluetoothException;

class BluetoothDeviceStateListener implements AndroidBluetoothService.OnDeviceStateListener {
    final BluetoothChannelMonitor monitor;

    @Override
    public void onAclConnected(BluetoothDevice device) {
        if (!TextUtils.equals(PuidUtils.parseSuffix(monitor.driver.getPuid()),
                device.getAddress())) {
            return;
        }
        // Once the link is up the periodic reconnect is no longer needed, so it is dequeued;
        // remove does not stop a run already in progress.
        if (this.monitor.monitorExecutor != null) {
            this.monitor.monitorExecutor.remove(this.monitor.bluetoothTask);
        }
        if (CommonUtils.isThreadPoolActive(this.monitor.channelExecutor)) {
            return;
        }
        this.monitor.startChannelMonitor();
    }

    @Override
    public void onAclDisconnected(BluetoothDevice device) {
        if (!TextUtils.equals(PuidUtils.parseSuffix(monitor.driver.getPuid()),
                device.getAddress())) {
            return;
        }
        // A drop reported while the driver is CONNECTING is ignored, so an attempt in progress is
        // not overridden by a DISCONNECT status.
        if (this.monitor.driver.getStatus() == DriverStatus.CONNECTING) {
            return;
        }

        // Checks run in order: a lost bond gives BLUETOOTH_UNBOND, then disabled Bluetooth gives
        // BLUETOOTH_OFF, and only a bonded device with Bluetooth on gives DISCONNECT. Channel
        // polling stops in the first two cases but keeps running after a plain disconnect.
        if (!AndroidBluetoothProxy.isDeviceBonded(device.getAddress())) {
            BluetoothDriverV2.logger.info("onDeviceDisconnected() -> puid:{} 取消配对！", this.monitor.driver.getPuid());
            this.monitor.driver.notifyDriverStatus(DriverStatus.BLUETOOTH_UNBOND);
            this.monitor.shutdownExecutor(this.monitor.channelExecutor);
        } else {
            try {
                if (!AndroidBluetoothProxy.isBluetoothEnable()) {
                    BluetoothDriverV2.logger.debug("onDeviceDisconnected() -> " + "系统蓝牙关闭");
                    this.monitor.driver.notifyDriverStatus(DriverStatus.BLUETOOTH_OFF);
                    this.monitor.shutdownExecutor(this.monitor.channelExecutor);
                    return;
                }
            } catch (BluetoothException be) {
                // If the enable check itself throws, the adapter is treated as off, with the same
                // status and pool shutdown as the normal off branch.
                BluetoothDriverV2.logger.error("onDeviceDisconnect() -> error:{}", be);
                BluetoothDriverV2.logger.debug("onDeviceDisconnected() -> " + "系统蓝牙关闭");
                this.monitor.driver.notifyDriverStatus(DriverStatus.BLUETOOTH_OFF);
                this.monitor.shutdownExecutor(this.monitor.channelExecutor);
                return;
            }
            BluetoothDriverV2.logger.info("onDeviceDisconnected() -> puid:{} 断连！", this.monitor.driver.getPuid());
            this.monitor.driver.notifyDriverStatus(DriverStatus.DISCONNECT);
        }
    }

    @Override
    public void onBondStateChanged(BluetoothDevice device) {
        if (!TextUtils.equals(PuidUtils.parseSuffix(monitor.driver.getPuid()),
                device.getAddress())) {
            return;
        }
        // 已配对时通知断连，否则通知取消配对并停止通道监控
        if (AndroidBluetoothProxy.isDeviceBonded(device.getAddress())) {
            BluetoothDriverV2.logger.info("onDeviceBondStateChange() -> puid:{} 已配对，通知断连，触发打印机重连！", this.monitor.driver.getPuid());
            this.monitor.driver.notifyDriverStatus(DriverStatus.DISCONNECT);
        } else {
            BluetoothDriverV2.logger.info("onDeviceBondStateChange -> puid:{} 取消配对！", this.monitor.driver.getPuid());
            this.monitor.driver.notifyDriverStatus(DriverStatus.BLUETOOTH_UNBOND);
            this.monitor.shutdownExecutor(this.monitor.channelExecutor);
        }
    }

    BluetoothDeviceStateListener(final BluetoothChannelMonitor monitor) {
        this.monitor = monitor;
    }
}
