/*
 * Contract the reset step uses to request a password reset, passing area code, phone and new
 * password.
 */
package com.meituan.epassport.manage.modifypassword.forgot;

import com.meituan.epassport.base.IBasePresenter;

public interface IModifyForgotResetPasswordPresenter extends IBasePresenter {

    void resetPassword(int interCode, String phone, String newPassword);
}
