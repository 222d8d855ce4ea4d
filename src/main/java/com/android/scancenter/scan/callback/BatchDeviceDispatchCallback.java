/*
 * Dispatcher for batch scans. Platform batch lists in onBatchResults are converted to BleDevice
 * objects and passed straight to onBatchScanned. Single results go to onDeviceFound, where
 * AbsBleBatchScanCallBack buffers them. Errors are posted to mainHandler, and onFinish posts
 * flushBatch to scanHandler so the final flush runs on the scan worker thread after the messages
 * already queued there.
 */
package com.android.scancenter.scan.callback;

import android.bluetooth.le.ScanResult;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.WorkerThread;

import com.android.scancenter.scan.api.BaseApiScanner;
import com.android.scancenter.scan.data.BleDevice;
import com.android.scancenter.scan.setting.ScanSetting;

import java.util.ArrayList;
import java.util.List;

@WorkerThread
public class BatchDeviceDispatchCallback implements DeviceDispatchCallBack {
    @Nullable
    private final AbsBleBatchScanCallBack batchCallback;
    @NonNull
    private final BaseApiScanner.ScanMainHandler mainHandler;
    private final ScanSetting.ScanCallBackSetting settings;
    private final BaseApiScanner.ScanHandler scanHandler;

    public BatchDeviceDispatchCallback(@Nullable AbsBleBatchScanCallBack callback, @NonNull BaseApiScanner.ScanMainHandler mainHandler, ScanSetting.ScanCallBackSetting settings, BaseApiScanner.ScanHandler scanHandler) {
        this.settings = settings;
        this.batchCallback = callback;
        this.mainHandler = mainHandler;
        this.scanHandler = scanHandler;
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private BleDevice toBleDevice(ScanResult result) {
        return new BleDevice(result.getDevice(),
                result.getRssi(),
                result.getScanRecord() == null ? null : result.getScanRecord().getBytes(),
                result.getTimestampNanos());
    }

    @Override
    public void onBatchResults(@Nullable List<ScanResult> list) {
        if (list != null) {
            final List<BleDevice> devices = new ArrayList<>();
            // The filter applies only when the callback type is below 6 and the device runs API 26
            // or later. Bit 2 keeps connectable results and bit 4 keeps non-connectable ones. For
            // example, type 2 keeps only connectable results, type 4 only non-connectable ones,
            // and 0 or 1 keeps none. Type 6 or above, or an older API, keeps every result, without
            // the extra fields.
            for (ScanResult result : list) {
                // 按回调类型过滤可连接（2）或不可连接（4）的设备
                if (settings.getCallbackType() < 6
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if ((settings.getCallbackType() & (result.isConnectable() ? 2 : 4)) != 0) {
                        BleDevice device = toBleDevice(result);
                        device.setConnectable(result.isConnectable());
                        device.setSecondaryPhy(result.getSecondaryPhy());
                        device.setLegacy(result.isLegacy());
                        devices.add(device);
                    }
                } else {
                    devices.add(toBleDevice(result));
                }
            }
            // The list is delivered even when it is empty because no result passed the filter.
            if (batchCallback != null) {
                batchCallback.onBatchScanned(devices);
            }
        }
    }

    @Override
    public void onSingleResult(@NonNull BleDevice result) {
        if (batchCallback != null) {
            batchCallback.onDeviceFound(result);
        }
    }

    @Override
    public void onError(final Exception exception) {
        if (batchCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (batchCallback != null) {
                        batchCallback.onScanError(exception);
                    }
                }
            });
        }
    }

    @Override
    public void onFinish() {
        if (batchCallback != null) {
            // The flush is posted to scanHandler instead of running on the caller's thread because
            // the pending buffer is changed on that worker thread.
            scanHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (batchCallback != null) {
                        batchCallback.flushBatch();
                    }
                }
            });
        }
    }
}
