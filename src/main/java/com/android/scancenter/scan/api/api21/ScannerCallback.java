/*
 * Turns platform scan events into Handler messages that carry the scanner id in arg1. A single
 * device is sent with what 0 and a BleDevice in obj, a batch with what 16 and the result list, and
 * a failure with what 1 and the error code in arg2. ScannerFromApi21 makes one instance per scan
 * type on its work handler, so all further processing runs on that handler's thread. Single
 * results are filtered by advertising flags, and a batch that matches the previous one is dropped.
 */
package com.android.scancenter.scan.api.api21;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.Nullable;

import com.android.scancenter.scan.data.BleDevice;

import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class ScannerCallback extends ScanCallback {
    private final int scannerId;
    private final Handler handler;
    /**
     * The last batch that was sent, kept by reference. It is used only to spot a repeated batch,
     * and it is empty for each new instance.
     */
    private List<ScanResult> lastResults;
    private static final int DISCOVERABLE_FLAGS = 0x00000003;

    public ScannerCallback(int scannerId, Handler handler) {
        this.scannerId = scannerId;
        this.handler = handler;
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        if (results != null && !results.isEmpty()) {
            // 与上一批结果相同则不再分发
            if (lastResults != null && lastResults.size() == results.size()) {
                if (lastResults.get(0).getTimestampNanos() == results.get(0).getTimestampNanos()) {
                    return;
                }
            }
            lastResults = results;
            Message msg = handler.obtainMessage();
            msg.what = 16;
            msg.obj = results;
            msg.arg1 = scannerId;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.arg2 = errorCode;
        msg.arg1 = scannerId;
        handler.sendMessage(msg);
    }

    @Override
    public void onScanResult(int callbackType, @Nullable ScanResult result) {
        if (result != null && result.getScanRecord() != null) {
            int flags = result.getScanRecord().getAdvertiseFlags();
            // Results whose advertising flags set neither discoverable bit (limited 0x01, general
            // 0x02) are dropped here. Results without a scan record never get past the check above.
            if ((flags & DISCOVERABLE_FLAGS) != 0) {
                Message msg = handler.obtainMessage();
                msg.what = 0;
                byte[] scanRecord = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
                BleDevice device = new BleDevice(result.getDevice(),
                        result.getRssi(),
                        scanRecord,
                        result.getTimestampNanos());
                if (result.getScanRecord() != null) {
                    device.setServiceUuids(result.getScanRecord().getServiceUuids());
                }
                // The full advertise flags value is stored, not just the two discoverable bits
                // that were tested.
                device.setFlags(flags);

                // isLegacy, getSecondaryPhy and isConnectable exist only from API 26. On older
                // devices these BleDevice fields are left unset.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    device.setLegacy(result.isLegacy());
                    device.setSecondaryPhy(result.getSecondaryPhy());
                    device.setConnectable(result.isConnectable());
                }

                msg.obj = device;
                msg.arg1 = scannerId;
                handler.sendMessage(msg);
            }

        }
    }
}
