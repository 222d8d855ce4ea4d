/*
 * Receives the outcome of a PDA scan started through PDAScanCodeService: a non-null ScanResult on
 * success, or a failure code and message.
 */
package com.sankuai.saas.foundation.scancode.callback;

import androidx.annotation.NonNull;

import com.sankuai.saas.foundation.scancode.model.ScanResult;

public interface PDAScanCallback {
    /**
     * 扫码成功
     */
    void onScanResult(@NonNull ScanResult scanResult);


    /**
     * 扫码失败
     */
    void onScanFail(int code, String msg);
}
