package com.android.scancenter.scan.callback;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.android.scancenter.scan.data.BleDevice;

import java.util.List;

/**
 * 设计原理：
 * 扫描并不会涉及频繁发送的操作，采用自定义L/M/H的方式会相对比较繁琐。因此默认实现onDeviceFound供应用自定义处理，
 * 除此之外，提供onDeviceOnMainThread进行主线程操作。
 *
 */
public interface BleScanCallback {

    /**
     * 在主线程回调扫描到的设备
     * @param device 扫描到的设备。
     */
    @MainThread
    void onDeviceOnMainThread(@NonNull BleDevice device);

    /**
     * 扫描结束时回调的设备列表
     * @param list 设备列表
     */
    @MainThread
    void onBatchResult(List<BleDevice> list);


    /**
     * 实现本回调，需要考虑主线程、并发的问题
     * @param device 扫描到的BLE设备
     */
    @WorkerThread
    void onDeviceFound(@NonNull BleDevice device);

    /**
     * 异常回调给使用者，由使用者统一处理
     * @param e 异常
     */
    @MainThread
    void onScanError(Exception e);

    /**
     * 扫描启动之后回调
     * @param success true：启动成功，false：启动失败
     */
    @MainThread
    void onStart(boolean success);
}
