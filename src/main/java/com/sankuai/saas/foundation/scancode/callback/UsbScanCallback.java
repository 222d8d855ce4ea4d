/*
 * Receives a USB scan result as a non-null string; there is no failure callback.
 */
package com.sankuai.saas.foundation.scancode.callback;

import androidx.annotation.NonNull;

public interface UsbScanCallback {
    /**
     * 扫码结果回调
     */
    void onScanResult(@NonNull String result);
}
