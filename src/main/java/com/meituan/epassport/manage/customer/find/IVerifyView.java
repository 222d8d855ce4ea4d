/*
 * Callbacks for the verification screen: request code received, Yoda response code, request
 * failure, and Yoda failure.
 */
package com.meituan.epassport.manage.customer.find;

import com.meituan.epassport.base.ui.IView;

public interface IVerifyView extends IView {
    /**
     * 接口调用成功，返回requestCode
     */
    void onVerifyCodeReceived(String requestCode);

    /**
     * yodaConfirm成功，返回responseCode
     */
    void onYodaSuccess(String responseCode);

    /**
     * 接口调用失败
     */
    void onRequestError(Throwable e);

    /**
     * yodaConfirm失败
     */
    void onYodaError();
}
