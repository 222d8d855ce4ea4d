/*
 * Wraps an optional scan result for broadcast delivery, with a success flag worked out once when
 * the object is built. @Keep stops shrinking tools from renaming or removing the class and its
 * fields.
 */
package com.sankuai.saas.foundation.scancode.model;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

/**
 * 扫码广播结果JavaBean
 */
@Keep
public class BroadcastScanResult {
    /**
     * 扫码是否成功
     */
    public final boolean result;
    /**
     * 扫码结果
     */
    @Nullable
    public final ScanResult scanResult;

    public BroadcastScanResult(@Nullable ScanResult scanResult) {
        // Success needs a non-null result with a non-empty code, so a result built without a code
        // reports false.
        this.result = scanResult != null && !TextUtils.isEmpty(scanResult.getCode());
        this.scanResult = scanResult;
    }
}
