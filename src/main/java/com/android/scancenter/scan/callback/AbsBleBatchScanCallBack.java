/*
 * Base class for batch scan callbacks. Single devices from onDeviceFound are buffered and handed
 * to onBatchScanned in groups, and flushBatch delivers the rest at the end and then posts an empty
 * onBatchResult to the main thread. Because onDeviceOnMainThread is final and empty, subclasses
 * receive devices only through onBatchScanned.
 */
package com.android.scancenter.scan.callback;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.android.scancenter.scan.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量（无差别）扫描，回调设置无效。确保耗时在 {@link #onBatchScanned(List)} 实现。
 *
 */
public abstract class AbsBleBatchScanCallBack implements BleScanCallback {
    /**
     * Not synchronized. onDeviceFound and flushBatch both change it and are expected to run on the
     * scan worker thread.
     */
    private final List<BleDevice> pendingDevices = new ArrayList<>();
    private static final int MAX_BATCH_SIZE = 100;

    /**
     * 由具体实现完成。该批次是不重复的。即不存在上一次与本次都是[1,2,3]这样的重复表述。
     * 本次与上次列表中可能存在相同数据，但本次数据一定会比上次新。
     *
     * @param list 扫描的蓝牙设备
     */
    @WorkerThread
    public abstract void onBatchScanned(@NonNull List<BleDevice> list);

    /**
     * 将数据回调的职能交给本类，用户不需要实现本方法，只需要实现 {@link #onBatchScanned(List)}
     * @param device 扫描的设备
     */
    @Override
    final public void onDeviceOnMainThread(@NonNull BleDevice device) {
        // do nothing
    }

    /**
     * 内部缓存设备，缓存满一批后回调给子类 {@link #onBatchScanned(List)}
     * @param device 扫描的设备
     */
    @Override
    public final void onDeviceFound(@NonNull BleDevice device) {
        int size = pendingDevices.size();
        // The size check runs before the add, so a batch of the first 100 devices goes out when
        // the 101st arrives, and that device starts the next batch.
        if (size >= MAX_BATCH_SIZE) {
            // The same list object is passed and then cleared, so an implementation that keeps the
            // devices after the call must copy them.
            onBatchScanned(pendingDevices);
            pendingDevices.clear();
        }
        pendingDevices.add(device);
    }

    @WorkerThread
    public final void flushBatch() {
        if (pendingDevices != null && !pendingDevices.isEmpty()) {
            onBatchScanned(pendingDevices);
            pendingDevices.clear();
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // onBatchResult always receives an empty list here; the devices themselves were
                // delivered through onBatchScanned.
                onBatchResult(new ArrayList<BleDevice>());
            }
        });
    }
}
