package com.android.scancenter.scan.callback;

import android.bluetooth.le.ScanResult;

import com.android.scancenter.scan.data.BleDevice;

import java.util.List;

/**
 * 这是底层分发回调
 *
 */
public interface DeviceDispatchCallBack {

    /**
     * 由该方法将底层的数据结果通过该callback分发到另一层
     * @param list 底层数据结果。
     */
    void onBatchResults(List<ScanResult> list);

    /**
     * 由底层统一发送给上层
     * @param  device 单个结果
     */
    void onSingleResult(BleDevice device);

    /**
     * 异常回调给使用者，由使用者统一处理
     * @param exception 异常
     */
    void onError(Exception exception);

    /**
     * 停止对应的扫描时回调
     */
    void onFinish();
}
