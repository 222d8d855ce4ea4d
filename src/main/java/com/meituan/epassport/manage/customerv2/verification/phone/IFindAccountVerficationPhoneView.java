/*
 * Adds SMS send success and failure callbacks to the base view and submit-result contract that the
 * presenter reports through.
 */
package com.meituan.epassport.manage.customerv2.verification.phone;

import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.manage.customerv2.verification.IFindAccountSubmitView;

public interface IFindAccountVerficationPhoneView extends IView, IFindAccountSubmitView {

    /**
     * 验证码发送成功。
     */
    void showSmsSent();

    /**
     * 验证码发送错误。
     */
    void showSendError(Throwable throwable);

}
