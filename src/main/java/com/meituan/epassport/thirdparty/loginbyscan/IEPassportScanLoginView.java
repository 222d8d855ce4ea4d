/*
 * Callbacks for the outcome of the scan-report step; onScanLoginSuccess is where the caller starts
 * confirmation.
 */
package com.meituan.epassport.thirdparty.loginbyscan;

import com.meituan.epassport.base.ui.IView;

public interface IEPassportScanLoginView extends IView {

    /**
     * 扫码成功
     */
    void onScanLoginSuccess();

    /**
     * 扫码失败
     *
     * @param throwable 错误异常
     */
    void onScanError(Throwable throwable);

    /**
     * The confirm screen ignores the text and shows a fixed rescan toast.
     */
    void onInvalidQrCode(String text);

}
