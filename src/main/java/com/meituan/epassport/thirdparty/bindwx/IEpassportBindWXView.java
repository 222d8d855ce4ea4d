/*
 * Callbacks reporting bind success or failure, a cancelled WeChat login, and whether WeChat is
 * installed.
 */
package com.meituan.epassport.thirdparty.bindwx;

import com.meituan.epassport.base.ui.IView;

public interface IEpassportBindWXView extends IView {
    void showBindSuccess();

    void showBindError(Throwable codeRsp);

    void showWxCancelled();

    void showWxInstallState(boolean check);
}
