/*
 * Callback that DriverStatusManager.notifyStatus invokes for each converted printer status.
 */
package com.sankuai.saas.foundation.printer.listener;

/**
 * 打印设备状态变化的监听：puid 与新的打印机状态（PrinterService#getPrinterStatus 的取值）
 */
public interface OnPrinterDriverStatusListener {

    void onDriverStatusChange(String puid, int status);
}
