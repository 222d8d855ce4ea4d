/*
 * Callback contract for password reset: a message, a sent notice for an account, and completion.
 */
package com.meituan.ssologin.view.api;

import com.meituan.ssologin.retrofit.IBaseView;

public interface IResetPasswordView extends IBaseView {

    void showResetMessage(String msg);

    void onResetDone();

    void onResetSent(String mobileEmail);

    void needDegraded();
}
