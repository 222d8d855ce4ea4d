/*
 * Takes legacy LE scan results from the framework and posts each device as message code 0 to the
 * given handler, so filtering and dispatch happen on that handler's thread. Null devices are
 * ignored, and queued result messages can be cancelled when the scan stops.
 */
package com.android.scancenter.scan.api.api18;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.android.scancenter.scan.data.BleDevice;

/**
 * 适配API 18的扫描回调机制。
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class BleScanLegacyCallback implements BluetoothAdapter.LeScanCallback {

    private final Handler handler;

    public BleScanLegacyCallback(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (device == null) {
            return;
        }
        // 单个设备结果交给工作线程分发
        Message msg = handler.obtainMessage();
        msg.what = 0;
        // Stamped with elapsedRealtimeNanos at the moment the result is received.
        msg.obj = new BleDevice(device, rssi, scanRecord, SystemClock.elapsedRealtimeNanos());
        handler.sendMessage(msg);
    }

    final void cancelPendingMessages() {
        // Removes only queued result messages, so no device is dispatched after the scan stops.
        handler.removeMessages(0);
    }
}
