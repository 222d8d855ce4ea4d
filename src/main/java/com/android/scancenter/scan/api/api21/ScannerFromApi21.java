/*
 * Runs BLE scans through the API 21 LE scanner, with one platform scan per scan type shared by
 * every request of that type. startScan starts the platform scan only when its type is not already
 * running. It then registers the request in dispatchCallbacks under its type and ScanSetting, each
 * with its own dispatcher from DeviceDispatchFactory. stopScan removes one request and stops the
 * platform scan once its type has no requests left, while onScanError fails and drops every
 * request of the type. scanStarted and scannerCallbacks, both keyed by type, track the running
 * platform scans and the ScannerCallback each one posts to workHandler.
 */
package com.android.scancenter.scan.api.api21;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Build;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.scancenter.scan.Scanner;
import com.android.scancenter.scan.api.BaseApiScanner;
import com.android.scancenter.scan.callback.BleScanCallback;
import com.android.scancenter.scan.callback.DeviceDispatchCallBack;
import com.android.scancenter.scan.exception.BleDisableScanError;
import com.android.scancenter.scan.exception.BlePrivacyException;
import com.android.scancenter.scan.exception.BleRepetitionScanRequestError;
import com.android.scancenter.scan.exception.BleScanCallBackException;
import com.android.scancenter.scan.setting.ScanSetting;
import com.android.scancenter.scan.util.BleAdapterWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScannerFromApi21 extends BaseApiScanner {
    private static final int SCAN_TYPE_BATCH = 3;
    /**
     * Maps scan type to request setting to dispatcher. The outer map is a plain HashMap: it is
     * written in the synchronized addCallback, and onScanError removes entries from it.
     */
    private final HashMap<Integer, ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack>> dispatchCallbacks = new HashMap<>(3);
    /**
     * Per scan type, whether the last platform start succeeded. stopScanType sets it to false
     * rather than removing the key.
     */
    private final ConcurrentHashMap<Integer, Boolean> scanStarted = new ConcurrentHashMap<>(3);
    /**
     * Holds the one callback instance passed to the adapter for each type, because the platform's
     * stopScan finds the scan by that same callback object.
     */
    private final ConcurrentHashMap<Integer, ScannerCallback> scannerCallbacks = new ConcurrentHashMap<>(3);
    @Deprecated
    public ScannerFromApi21(@NonNull BleAdapterWrapper adapterWrapper) {
        super(adapterWrapper);
    }

    public ScannerFromApi21() {
    }

    /**
     * Only batch scans get a report delay, and only when the adapter supports offloaded batching;
     * a delay of 0 makes the platform report each result at once. For example, a batch setting
     * delay of 5000 ms gives 5000 with support and 0 without it.
     */
    private long calcReportDelay(ScanSetting setting) {
        if (setting.getScanType() != SCAN_TYPE_BATCH) {
            return 0L;
        }
        if (getAdapterWrapper(setting.getAdapterTag()).isOffloadedScanBatchingSupported()) {
            return setting.getBatchSetting().getReportDelay();
        } else {
            return 0L;
        }
    }

    @NonNull
    private ScannerCallback getOrCreateCallback(int scanType) {
        ScannerCallback scannerCallback = scannerCallbacks.get(scanType);
        if (scannerCallback == null) {
            scannerCallback = new ScannerCallback(scanType, workHandler);
            scannerCallbacks.put(scanType, scannerCallback);
        }
        return scannerCallback;
    }

    private void stopScanType(int scanType, String adapterTag) {
        // Removing the callback means the next start of this type builds a fresh ScannerCallback
        // with no remembered last batch. A type with no stored callback only has its started flag
        // cleared.
        ScannerCallback callback = scannerCallbacks.remove(scanType);
        if (callback != null) {
            getAdapterWrapper(adapterTag).stopScan(callback);
        }
        scanStarted.put(scanType, false);
    }

    /**
     * The first request of a type creates the inner map, but the map is stored only if the factory
     * returns a dispatcher, so a rejected first request leaves no entry. A setting already
     * registered for its type, by ScanSetting equality, gets onStart(false) and
     * BleRepetitionScanRequestError. Each accepted request gets onStart(true) and its timeout
     * scheduled.
     */
    private synchronized void addCallback(@NonNull ScanSetting setting, BleScanCallback scanCallback) {
        ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> callbacks = dispatchCallbacks.get(setting.getScanType());
        if (callbacks == null) {
            callbacks = new ConcurrentHashMap<>(2);
            DeviceDispatchCallBack callBack = DeviceDispatchFactory.createCallback(setting, scanCallback, mainHandler, workHandler);
            if (callBack != null) {
                callbacks.put(setting, callBack);
                dispatchCallbacks.put(setting.getScanType(), callbacks);
                scanCallback.onStart(true);
                scheduleTimeout(setting);
            }
        } else if (!callbacks.containsKey(setting)) {
            DeviceDispatchCallBack callBack = DeviceDispatchFactory.createCallback(setting, scanCallback, mainHandler, workHandler);
            if (callBack != null) {
                callbacks.put(setting, callBack);
                scanCallback.onStart(true);
                scheduleTimeout(setting);
            }
        } else {
            scanCallback.onStart(false);
            scanCallback.onScanError(new BleRepetitionScanRequestError());
        }

    }

    /**
     * Collects every registered setting whose tag equals the given one, across all scan types. An
     * unknown tag gives an empty list.
     */
    @NonNull
    private List<ScanSetting> findSettingsByTag(@NonNull String tag) {
        // 仅在停止扫描事件才调用，不需要考虑其复杂度
        List<ScanSetting> settingList = new ArrayList<>();
        Collection<ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack>> collection = dispatchCallbacks.values();
        Iterator<ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack>> iterator = collection.iterator();
        while (iterator.hasNext()) {
            ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> map = iterator.next();
            if (map != null) {
                Iterator<ScanSetting> settingIterator = map.keySet().iterator();
                while (settingIterator.hasNext()) {
                    ScanSetting scanSetting = settingIterator.next();
                    if (tag.equals(scanSetting.getTag())) {
                        settingList.add(scanSetting);
                    }
                }
            }
        }

        return settingList;
    }

    @Override
    public void stopScanByTag(String callerTag) {
        // Matches are gathered into a separate list first, so stopScan can remove entries from the
        // maps without disturbing this iteration.
        List<ScanSetting> list = findSettingsByTag(callerTag);
        if (!list.isEmpty()) {
            for (ScanSetting setting : list) {
                stopScan(setting, setting.getAdapterTag());
            }
        }
    }

    private int getScanMode(ScanSetting setting) {
        // Scan type 2 scans at low latency; every other type uses balanced mode.
        return setting.getScanType() == 2 ?
                ScanSettings.SCAN_MODE_LOW_LATENCY : ScanSettings.SCAN_MODE_BALANCED;
    }

    @Override
    public boolean startScan(ScanSetting scanSetting, @NonNull String adapterTag, BleScanCallback scanCallback) {
        Boolean enable = scanStarted.get(scanSetting.getScanType());
        // When the type is already running, the request is only registered. true is returned even
        // when addCallback rejects it, because the rejection reaches the caller through its
        // callback.
        if (enable != null && enable) {
            addCallback(scanSetting, scanCallback);
            return true;
        }
        BleAdapterWrapper wrapper = getAdapterWrapper(adapterTag);
        // Without an adapter, only onScanError is called, and only when a callback was given.
        if (!wrapper.hasAdapter()) {
            if (scanCallback != null) {
                scanCallback.onScanError(new BlePrivacyException());
            }
            return false;
        }

        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(getScanMode(scanSetting))
                .setReportDelay(calcReportDelay(scanSetting))
                .build();
        // A single empty ScanFilter matches every advertisement, so the platform scan is
        // unfiltered.
        boolean result = wrapper.startScan(
                Collections.singletonList(new ScanFilter.Builder().build()),
                settings,
                getOrCreateCallback(scanSetting.getScanType())
        );
        // The outcome is stored either way, so a failed start leaves the type marked as not
        // running and the next request tries again.
        scanStarted.put(scanSetting.getScanType(), result);
        if (result) {
            onScanStart();
            addCallback(scanSetting, scanCallback);
            ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> settingMap = dispatchCallbacks.get(scanSetting.getScanType());
            // If addCallback registered nothing, for example a batch scan with a callback that is
            // not a batch callback, the platform scan just started is stopped again, though true
            // is still returned.
            if (settingMap == null || settingMap.isEmpty()) {
                stopScanType(scanSetting.getScanType(), adapterTag);
            }
        } else {
            scanCallback.onStart(false);
            scanCallback.onScanError(new BleDisableScanError(wrapper.isAdapterEnabled(), wrapper.hasLeScanner()));
        }
        return result;
    }

    @Override
    public void stopScan(ScanSetting scanSetting, String adapterTag) {
        ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> settingMap = dispatchCallbacks.get(scanSetting.getScanType());
        if (settingMap != null) {
            // An empty map means the type's scan was already stopped, so the call does nothing.
            if (settingMap.isEmpty()) {
                return;
            }
            // Removal uses ScanSetting equality. An unknown setting removes nothing, and the
            // platform scan keeps running while other requests of the type remain.
            DeviceDispatchCallBack callBack = settingMap.remove(scanSetting);
            if (callBack != null) {
                // onFinish lets the dispatcher hand over its last results: the de-duplicating
                // dispatcher calls onBatchResult with its cached devices, and the batch dispatcher
                // flushes its buffer.
                callBack.onFinish();
            }
            if (settingMap.isEmpty()) {
                stopScanType(scanSetting.getScanType(), adapterTag);
            }
        }
    }

    @Override
    public boolean isScanning(@NonNull String tag) {
        // Even when the outer map is not empty, its inner maps may be, so the loop still checks
        // each setting's tag.
        if (dispatchCallbacks.size() == 0) {
            return false;
        }
        Set<Map.Entry<Integer, ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack>>> entrySet = dispatchCallbacks.entrySet();
        for (Map.Entry<Integer, ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack>> entry : entrySet) {
            ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> map = entry.getValue();
            if (map != null) {
                Iterator<ScanSetting> settingIterator = map.keySet().iterator();
                while (settingIterator.hasNext()) {
                    ScanSetting scanSetting = settingIterator.next();
                    if (tag.equals(scanSetting.getTag())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onScanError(int scannerId, int errorCode) {
        // scannerId is the scan type, as set up in getOrCreateCallback. The type's whole map is
        // removed, and each dispatcher gets a BleScanCallBackException with the error code. The
        // adapter tag comes from the last setting visited. If the type had no settings,
        // stopScanType is not called and scanStarted is left as it was.
        ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> settingMap = dispatchCallbacks.remove(scannerId);
        ScanSetting scanSetting = null;
        if (settingMap != null) {
            Iterator<Map.Entry<ScanSetting, DeviceDispatchCallBack>> iterator = settingMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<ScanSetting, DeviceDispatchCallBack> call = iterator.next();
                call.getValue().onError(new BleScanCallBackException(errorCode));
                scanSetting = call.getKey();
            }
        }
        if (scanSetting != null) {
            stopScanType(scannerId, scanSetting.getAdapterTag());
        }
    }

    @Override
    public boolean startScan(ScanSetting scanSetting, BleScanCallback scanCallback) {
        // The one-argument start and stop methods use the adapter tag "lib-blescan".
        return startScan(scanSetting, "lib-blescan", scanCallback);
    }

    @Override
    @MainThread
    public void stopScan(ScanSetting scanSetting) {
        stopScan(scanSetting, "lib-blescan");
    }

    @Override
    @NonNull
    public Scanner buildScanner() {
        return new Scanner(this);
    }

    @Override
    @Nullable
    public ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> getCallbackMap(int scanType) {
        return dispatchCallbacks.get(scanType);
    }
}
