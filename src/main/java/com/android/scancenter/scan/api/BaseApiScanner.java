/*
 * Shared base for platform scanners. It owns a worker thread whose handler receives raw scan
 * results and errors, plus a main-thread handler that stops scans when their duration expires.
 * Subclasses post results to workHandler, which fans them out through getCallbackMap to each
 * registered DeviceDispatchCallBack after connectability and device-filter checks, and a filter
 * may ask for the scan to stop. It also caches one MtBluetoothAdapter per tag and keeps the last
 * few scan start times for rate checks.
 */
package com.android.scancenter.scan.api;

import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.scancenter.ScannerCenter;
import com.android.scancenter.scan.Scanner;
import com.android.scancenter.scan.api.api21.ScannerFromApi21;
import com.android.scancenter.scan.callback.DeviceDispatchCallBack;
import com.android.scancenter.scan.data.BleDevice;
import com.android.scancenter.scan.fliter.FilterResult;
import com.android.scancenter.scan.setting.ScanSetting;
import com.android.scancenter.scan.util.BleAdapterWrapper;
import com.meituan.android.privacy.interfaces.MtBluetoothAdapter;
import com.meituan.android.privacy.interfaces.Privacy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 不同API的扫描器必须用此模板实现{@link ScannerApi}。
 *
 */
public abstract class BaseApiScanner implements ScannerApi {
    /**
     * 蓝牙扫描缓存弹出记录个数
     */
    public static final int MAX_RECORD_COUNT = 5;

    @NonNull
    protected ScanHandler workHandler;
    protected ScanMainHandler mainHandler = new ScanMainHandler(this);

    /**
     * Start times from SystemClock.elapsedRealtime, oldest first, capped at MAX_RECORD_COUNT by
     * recordScanTimestamp.
     */
    private final List<Long> scanTimestamps = new ArrayList<>(MAX_RECORD_COUNT);

    /**
     * Keyed by tag; null adapters are never stored, so a failed lookup is tried again on the next
     * call.
     */
    private final ConcurrentHashMap<String, MtBluetoothAdapter> adapterCache = new ConcurrentHashMap<>();

    public static final class ScanHandler extends Handler {
        /**
         * Weak, so a pending message does not keep a discarded scanner alive; messages that arrive
         * after it is collected are dropped.
         */
        private final WeakReference<BaseApiScanner> scannerRef;

        public ScanHandler(Looper looper, BaseApiScanner scanner) {
            super(looper);
            scannerRef = new WeakReference<>(scanner);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseApiScanner scanner = scannerRef.get();
            if (scanner == null) {
                return;
            }
            // arg1 carries the callback type used to pick the callback map; for errors, arg2
            // carries the error code.
            switch (msg.what) {
                // 单个设备结果
                case 0:
                    BleDevice device = (BleDevice) msg.obj;
                    if (device != null) {
                        scanner.dispatchDeviceByFlags(msg.arg1, device);
                    }
                    break;
                // 批量扫描结果
                case 16:
                    @SuppressWarnings("unchecked")
                    List<ScanResult> results = (List<ScanResult>) msg.obj;
                    if (results != null) {
                        scanner.dispatchBatchResults(msg.arg1, results);
                    }
                    break;
                // 扫描出错
                case 1:
                    scanner.onScanError(msg.arg1, msg.arg2);
                    break;
            }
        }
    }

    public static class ScanMainHandler extends Handler {
        private final WeakReference<ScannerApi> apiRef;

        public ScanMainHandler(@NonNull ScannerApi api) {
            // Bound to the main looper, so timeout stops run on the main thread, matching the
            // @MainThread contract of stopScan.
            super(Looper.getMainLooper());
            apiRef = new WeakReference<>(api);
        }

        @Override
        public void handleMessage(Message msg) {
            ScannerApi scannerApi = apiRef.get();
            if (scannerApi == null) {
                return;
            }
            switch (msg.what) {
                // 扫描时长已到，停止扫描
                case 2:
                    ScanSetting request = (ScanSetting) msg.obj;
                    if (request != null) {
                        // Stops with the setting's own adapter tag, since the message carries only
                        // the setting.
                        scannerApi.stopScan(request, request.getAdapterTag());
                    }
                    break;
            }
        }
    }

    @Deprecated
    public static BaseApiScanner createScanner() {
        return createDefaultScanner();
    }

    @Deprecated
    public static BaseApiScanner createScanner(BleAdapterWrapper wrapper) {
        return createDefaultScanner();
    }

    public static BaseApiScanner createDefaultScanner() {
        return new ScannerFromApi21();
    }

    public BaseApiScanner() {
        // The thread must be started before getLooper is called. Subclass field initializers run
        // after this constructor, so they can already use workHandler.
        HandlerThread thread = new HandlerThread(BaseApiScanner.class.getSimpleName());
        thread.start();
        workHandler = new ScanHandler(thread.getLooper(), this);
    }

    @Deprecated
    public BaseApiScanner(BleAdapterWrapper adapterWrapper) {
        this();
    }

    private void cacheAdapter(String tag, MtBluetoothAdapter adapter) {
        if (adapter != null) {
            adapterCache.put(tag, adapter);
        }
    }

    /**
     * 获取Wrapper
     */
    protected BleAdapterWrapper getAdapterWrapper(@NonNull String tag) {
        // Lookup order is the cached adapter for the tag, a new one for the tag, the cached
        // default-tag adapter, then a new default-tag adapter. For example, tag "a" that gets no
        // adapter, with a default adapter already cached, returns a wrapper around that default
        // adapter without caching it.
        MtBluetoothAdapter adapter = adapterCache.get(tag);
        if (adapter == null) {
            adapter = Privacy.createBluetoothAdapter(tag);
            cacheAdapter(tag, adapter);
        }
        if (adapter != null) {
            return new BleAdapterWrapper(adapter);
        }
        //业务方没有申请蓝牙权限的情况，也支持权限透传
        if (!tag.equals(Scanner.DEFAULT_TAG)) {
            adapter = adapterCache.get(Scanner.DEFAULT_TAG);
        }
        if (adapter == null) {
            //业务方没有申请蓝牙权限的情况，也支持权限透传
            adapter = Privacy.createBluetoothAdapter(Scanner.DEFAULT_TAG);
            // The fallback default adapter is cached under the requested tag, so later calls for
            // that tag return it from the first lookup.
            cacheAdapter(tag, adapter);
        }
        // May wrap a null adapter when even the default lookup fails; ScannerFromApi18 checks
        // hasAdapter before scanning.
        return new BleAdapterWrapper(adapter);
    }

    public abstract void onScanError(int status, int errorCode);

    public abstract Scanner buildScanner();

    protected void onScanStart() {
        recordScanTimestamp();
    }

    @Override
    public List<Long> getScanTimestamps() {
        // Returns the live list rather than a copy, so readers see later additions and removals.
        return scanTimestamps;
    }

    protected void recordScanTimestamp() {
        // Drops the oldest entry once five are held; for example, the sixth start removes the
        // first timestamp and the list stays at five.
        if (this.scanTimestamps.size() >= MAX_RECORD_COUNT) {
            this.scanTimestamps.remove(0);
        }
        scanTimestamps.add(SystemClock.elapsedRealtime());
    }

    protected void scheduleTimeout(ScanSetting setting) {
        // A duration of zero or less schedules nothing, so the scan runs until stopped. Otherwise
        // the duration is the delay in milliseconds before ScanMainHandler stops the scan.
        if (setting.getScanConfig().getScanDuration() > 0) {
            Message stopMessage = Message.obtain();
            stopMessage.what = 2;
            stopMessage.obj = setting;
            mainHandler.sendMessageDelayed(stopMessage, setting.getScanConfig().getScanDuration());
        }
    }

    @Nullable
    protected abstract ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> getCallbackMap(int callbackType);

    private void dispatchBatchResults(int callbackType, @NonNull List<ScanResult> result) {
        ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> callbacks = getCallbackMap(callbackType);
        if (callbacks == null) {
            return;
        }
        for (Map.Entry<ScanSetting, DeviceDispatchCallBack> callback : callbacks.entrySet()) {
            // Batch results go unfiltered to every callback in the map, unlike single devices.
            callback.getValue().onBatchResults(result);
        }
    }

    private void dispatchDeviceByFlags(int callbackType, BleDevice device) {
        ConcurrentHashMap<ScanSetting, DeviceDispatchCallBack> callbacks = getCallbackMap(callbackType);
        if (callbacks == null) {
            return;
        }
        for (Map.Entry<ScanSetting, DeviceDispatchCallBack> entry : callbacks.entrySet()) {
            int flags = entry.getKey().getCallBackSetting().getCallbackType();
            // With a callback type of 6 or more, or below Android O, every device is delivered.
            // Otherwise the type is used as a bit mask against the device's connectable state:
            // type 2 with state 2 gives 2 and is delivered, while type 1 with state 2 gives 0 and
            // is skipped.
            if (flags >= 6 || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                deliverToCallback(device, entry);
            } else {
                if ((flags & device.getConnectableState()) != 0) {
                    deliverToCallback(device, entry);
                }
            }
        }
    }

    /**
     * 处理单个蓝牙扫描结果（设备）
     */
    private void deliverToCallback(BleDevice device, Map.Entry<ScanSetting, DeviceDispatchCallBack> entry) {
        // A null filter result means the device is rejected; an accepted device is delivered
        // before any stop request is acted on.
        FilterResult<BleDevice> filterResult = entry.getKey().getScanConfig().getDeviceFilter().accept(device);
        if (filterResult != null) {
            entry.getValue().onSingleResult(device);
            if (filterResult.shouldStopScan()) {
                // Runs on the worker thread and goes through ScannerCenter's shared scanner rather
                // than this instance directly.
                ScannerCenter.stopScan(entry.getKey(), entry.getKey().getAdapterTag());
            }
        }
    }
}
