package com.sankuai.erp.core;

import com.sankuai.erp.core.bean.DriverStatus;

/**
 * 打印机状态监听回调
 */
public interface OnDriverStatusListener {

    /**
     * 打印机状态变化回调
     *
     * @param puid   串口Printer唯一标识
     * @param status 打印机状态
     */
    void onStatusChange(String puid, DriverStatus status);

}
