/*
 * Dispatcher for non-batch scans. Each single result can be checked against an LRU list of recent
 * devices. A result that passes goes to onDeviceFound on the calling thread and, if main-thread
 * notification is on, is also posted to onDeviceOnMainThread. On finish, the cached devices are
 * handed to onBatchResult; platform batch lists are ignored.
 */
package com.android.scancenter.scan.callback;

import android.bluetooth.le.ScanResult;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.scancenter.scan.api.BaseApiScanner;
import com.android.scancenter.scan.data.BleDevice;
import com.android.scancenter.scan.setting.ScanSetting;
import com.android.scancenter.scan.util.LruLinkedList;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class RemoveRepeatDeviceCallback implements DeviceDispatchCallBack {
    @Nullable
    private final BleScanCallback callback;
    @NonNull
    private final BaseApiScanner.ScanMainHandler mainHandler;
    private final ScanSetting.ScanCallBackSetting settings;
    public static final int DEFAULT_CACHE_SIZE = 50;
    private static final int MAX_CACHE_SIZE = 200;
    private final LruLinkedList<BleDevice> recentDevices;
    public RemoveRepeatDeviceCallback(@Nullable BleScanCallback callback, @NonNull BaseApiScanner.ScanMainHandler mainHandler, ScanSetting.ScanCallBackSetting settings) {
        this.callback = callback;
        this.mainHandler = mainHandler;
        this.settings = settings;
        // Clamps the cache size: a value of zero or below becomes 50, and larger values are capped
        // at 200. For example, 0 gives 50, 80 stays 80 and 500 gives 200.
        int cacheSize = settings.getCacheSize();
        if (cacheSize <= 0) {
            cacheSize = DEFAULT_CACHE_SIZE;
        } else {
            cacheSize = Math.min(MAX_CACHE_SIZE, cacheSize);
        }
        this.recentDevices = new LruLinkedList<>(cacheSize);
    }

    /**
     * 去重回调不处理批量结果
     *
     * @param list BLE结果
     */
    @Override
    public void onBatchResults(List<ScanResult> list) {

    }

    @Override
    public void onSingleResult(final BleDevice device) {
        if (device == null) {
            return;
        }
        // Set only when de-duplication is on and LruLinkedList.contains matches the device. Such a
        // device is dropped entirely: no callback runs and the recent list is not updated.
        boolean flag = false;
        if (settings.isRemoveRepeat()) {
            AtomicBoolean hasContains = new AtomicBoolean(false);
            hasContains.getAndSet(recentDevices.contains(device));
            if (hasContains.get()) {
                flag = true;
            }
        }
        if (!flag) {
            // Each delivered device is recorded, so later duplicate checks can find it and
            // onFinish can return it. This happens even when de-duplication is off.
            recentDevices.add(device);
            if (callback != null) {
                // This runs on the thread that called onSingleResult, before the main-thread copy
                // is posted.
                callback.onDeviceFound(device);
                if (settings.isNotifyMain()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onDeviceOnMainThread(device);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onError(final Exception exception) {
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onScanError(exception);
                    }
                }
            });
        }
    }

    @Override
    public void onFinish() {
        if (callback != null) {
            // Called directly on the thread that called onFinish, not posted through mainHandler.
            callback.onBatchResult(recentDevices.getItems());
        }
    }
}
