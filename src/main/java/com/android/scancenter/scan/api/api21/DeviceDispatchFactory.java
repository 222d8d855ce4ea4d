/*
 * Picks how a scan request's results are dispatched. Any scan type other than 3 gets a
 * RemoveRepeatDeviceCallback around the caller's callback. Type 3 is a batch scan and needs an
 * AbsBleBatchScanCallBack, after first unwrapping an AbsStatisticsCallBack to its delegate. A null
 * return means the request was rejected, and the caller has already been told through
 * onStart(false) and onScanError.
 */
package com.android.scancenter.scan.api.api21;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.scancenter.scan.api.BaseApiScanner;
import com.android.scancenter.scan.callback.AbsBleBatchScanCallBack;
import com.android.scancenter.scan.callback.BatchDeviceDispatchCallback;
import com.android.scancenter.scan.callback.BleScanCallback;
import com.android.scancenter.scan.callback.DeviceDispatchCallBack;
import com.android.scancenter.scan.callback.RemoveRepeatDeviceCallback;
import com.android.scancenter.scan.exception.BleIllegalTypeError;
import com.android.scancenter.scan.setting.ScanSetting;
import com.android.scancenter.scan.statistics.AbsStatisticsCallBack;

public class DeviceDispatchFactory {
    @Nullable
    private static DeviceDispatchCallBack createBatchCallback(ScanSetting setting, BleScanCallback callback, @NonNull BaseApiScanner.ScanMainHandler mainHandler, BaseApiScanner.ScanHandler workHandler) {
        if (callback instanceof AbsBleBatchScanCallBack) {
            return new BatchDeviceDispatchCallback((AbsBleBatchScanCallBack) callback, mainHandler, setting.getCallBackSetting(), workHandler);
        } else {
            // A callback of any other type gets a failed start and a BleIllegalTypeError. The null
            // return lets addCallback skip registering the request.
            callback.onStart(false);
            callback.onScanError(new BleIllegalTypeError(" batch scan callback ,please use AbsBleBatchScanCallBack "));
            return null;
        }
    }

    @Nullable
    public static DeviceDispatchCallBack createCallback(ScanSetting setting, BleScanCallback callback, @NonNull BaseApiScanner.ScanMainHandler mainHandler, BaseApiScanner.ScanHandler workHandler) {
        // 扫描类型 3 为批量扫描
        if (setting.getScanType() != 3) {
            return new RemoveRepeatDeviceCallback(callback, mainHandler, setting.getCallBackSetting());
        } else if (callback instanceof AbsStatisticsCallBack) {
            // The statistics wrapper is unwrapped so that the instanceof check in
            // createBatchCallback tests its delegate; in this branch the delegate, not the
            // wrapper, receives the batch results.
            return createBatchCallback(setting, ((AbsStatisticsCallBack) callback).getDelegate(), mainHandler, workHandler);
        } else {
            return createBatchCallback(setting, callback, mainHandler, workHandler);
        }
    }
}
