/*
 * Callbacks through which the reset presenter reports whether the reset request succeeded or
 * failed.
 */
package com.meituan.epassport.manage.modifypassword.forgot;

import com.meituan.epassport.base.ui.IView;

public interface IModifyForgotResetPasswordView extends IView {

    void onResetSuccess();

    void onResetError(Throwable error);
}
