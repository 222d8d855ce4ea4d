/*
 * Legacy scanner for API 18 that runs at most one BluetoothAdapter LE scan and shares it among
 * many ScanSettings. The scanning flag tracks that single scan, and callbacks maps each active
 * setting to its dispatch callback. The first successful start turns the scan on, and removing the
 * last setting turns it off. Results arrive through legacyCallback on workHandler, and the base
 * class dispatches them from this same map whatever callback type is requested.
 */
package com.android.scancenter.scan.api.api18;

import android.annotation.TargetApi;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.scancenter.scan.Scanner;
import com.android.scancenter.scan.api.BaseApiScanner;
import com.android.scancenter.scan.api.api21.DeviceDispatchFactory;
import com.android.scancenter.scan.callback.BleScanCallback;
import com.android.scancenter.scan.callback.DeviceDispatchCallBack;
import com.android.scancenter.scan.exception.BleDisableScanError;
import com.android.scancenter.scan.exception.BlePrivacyException;
import com.android.scancenter.scan.exception.BleRepetitionScanRequestError;
import com.android.scancenter.scan.exception.BleScanCallBackException;
import com.android.scancenter.scan.setting.ScanSetting;
import com.android.scancenter.scan.util.BleAdapterWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@TargetApi(18)
public class ScannerFromApi18 extends BaseApiScanner {

    /**
     * True while the single legacy scan runs, whichever settings are using it.
     */
    private boolean scanning = false;

    /**
     * Field initializers run after the super constructor, so workHandler is already set here.
     */
    private final BleScanLegacyCallback legacyCallback = new BleScanLegacyCallback(workHandler);

    private final ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> callbacks = new ConcurrentHashMap<>();

    @Deprecated
    public ScannerFromApi18(@NonNull BleAdapterWrapper adapterWrapper) {
        super(adapterWrapper);
    }

    public ScannerFromApi18() {
        super();
    }

    @NonNull
    private List<ScanSetting> findSettingsByTag(String tag) {
        List<ScanSetting> keyList = new ArrayList<>();
        for (Map.Entry<ScanSetting, DeviceDispatchCallBack> entry : callbacks.entrySet()) {
            if (entry == null) {
                continue;
            }
            // Matches on getTag, while stopping uses each setting's getAdapterTag.
            if (entry.getKey().getTag().equals(tag)) {
                keyList.add(entry.getKey());
            }
        }
        return keyList;
    }

    @Override
    public boolean startScan(ScanSetting setting, BleScanCallback callBack) {
        return startScan(setting, Scanner.DEFAULT_TAG, callBack);
    }

    @MainThread
    @Override
    public void stopScan(ScanSetting setting) {
        stopScan(setting, Scanner.DEFAULT_TAG);
    }

    @Override
    public void onScanError(int callbackType, int errorCode) {
        // Every registered callback gets the error and is removed, and the callback type is
        // ignored. Only the first stopLeScan does any work, because it clears scanning.
        Iterator<Map.Entry<ScanSetting, DeviceDispatchCallBack>> iterator = callbacks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<ScanSetting, DeviceDispatchCallBack> entry = iterator.next();
            entry.getValue().onError(new BleScanCallBackException(errorCode));
            iterator.remove();
            stopLeScan(entry.getKey().getAdapterTag());
        }
    }

    @NonNull
    @Override
    public Scanner buildScanner() {
        return new Scanner(this);
    }

    @Nullable
    @Override
    public ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> getCallbackMap(int callbackType) {
        return callbacks;
    }

    private void stopLeScan(String tag) {
        if (!scanning) {
            return;
        }
        // Stops through the adapter for the given tag, then drops queued results so none are
        // dispatched after the stop.
        getAdapterWrapper(tag).stopLeScan(legacyCallback);
        legacyCallback.cancelPendingMessages();
        scanning = false;
    }

    @Override
    public void stopScanByTag(String tag) {
        List<ScanSetting> keyList = findSettingsByTag(tag);
        if (!keyList.isEmpty()) {
            for (ScanSetting key : keyList) {
                stopScan(key, key.getAdapterTag());
            }
        }
    }

    @Override
    public boolean startScan(ScanSetting setting, @NonNull String tag, BleScanCallback callBack) {
        // Without an adapter the request fails before the shared scan state is touched.
        BleAdapterWrapper bluetoothAdapter = getAdapterWrapper(tag);
        if (!bluetoothAdapter.hasAdapter()) {
            if (callBack != null) {
                callBack.onScanError(new BlePrivacyException());
            }
            return false;
        }
        // Only the first request starts the hardware scan; later requests just join it.
        if (!scanning) {
            scanning = bluetoothAdapter.startLeScan(legacyCallback);
        }
        if (scanning) {
            if (!callbacks.containsKey(setting)) {
                // A null dispatch callback registers nothing. If no other setting is active, the
                // scan just started is shut down again, and onStart is not called in this case.
                DeviceDispatchCallBack callBack1 = DeviceDispatchFactory.createCallback(setting, callBack, mainHandler, workHandler);
                if (callBack1 != null) {
                    callbacks.put(setting, callBack1);
                    scheduleTimeout(setting);
                    callBack.onStart(true);
                } else if (callbacks.isEmpty()) {
                    stopLeScan(tag);
                }
            } else {
                // A setting that is already registered is rejected, yet the method still returns
                // true because the shared scan is running.
                callBack.onStart(false);
                callBack.onScanError(new BleRepetitionScanRequestError());
            }
        } else {
            callBack.onStart(false);
            callBack.onScanError(new BleDisableScanError(bluetoothAdapter.isAdapterEnabled(), null));
        }
        // Reports the shared scan state, not whether this particular request was registered.
        return scanning;
    }

    @Override
    public void stopScan(ScanSetting setting, String tag) {
        // With nothing registered there is nothing to stop, and scanning is left as is.
        if (callbacks.size() == 0) {
            return;
        }
        DeviceDispatchCallBack callBack = callbacks.remove(setting);
        if (callBack != null) {
            callBack.onFinish();
        }
        // The scan keeps running while any other setting is still registered; with two settings
        // active, the first stop only removes its own callback.
        if (callbacks.isEmpty()) {
            stopLeScan(tag);
        }
    }

    @Override
    public boolean isScanning(@NonNull String tag) {
        // False whenever the legacy scan is off, even if settings remain registered.
        if (scanning) {
            Iterator<ScanSetting> iterator = callbacks.keySet().iterator();
            while (iterator.hasNext()) {
                if (tag.equals(iterator.next().getTag())) {
                    return true;
                }
            }
        }
        return false;
    }
}
