package com.sankuai.erp.core;

import com.sankuai.erp.core.bean.DriverStatus;

/**
 * Adds a callback with puid and driver status to the status info callback.
 */
public interface OnDriverStatusListenerWrapper extends OnDriverStatusInfoListener {

    /**
     * 打印机状态变化回调
     *
     * @param puid   串口Printer唯一标识
     * @param status 打印机状态
     */
    void onDriverStatusChanged(String puid, DriverStatus status);
}
