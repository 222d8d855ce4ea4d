package com.sankuai.saas.foundation.scancode;

import android.view.Window;

import androidx.annotation.NonNull;

import com.sankuai.saas.foundation.scancode.callback.UsbScanCallback;

/**
 * Usb扫码服务
 */
public interface UsbScanCodeService {
    /**
     * 开启监听
     */
    void startScanSequential(@NonNull Window window, @NonNull UsbScanCallback callback);


    /**
     * 停止监听
     */
    void stopScanSequential(@NonNull Window window, @NonNull UsbScanCallback callback);

    /**
     * 停止所有监听
     */
    void stopScanSequential(@NonNull Window window);
}
