/*
 * Callbacks through which the confirm step reports its outcome to the screen.
 */
package com.meituan.epassport.thirdparty.loginbyscan;

import com.meituan.epassport.base.ui.IView;

public interface IEPassportScanConfirmLoginView extends IView {

    /**
     * 确认登录成功
     */
    void onConfirmSuccess();


    /**
     * 确认登录失败
     *
     * @param throwable 错误异常
     */
    void onConfirmError(Throwable throwable);

}
