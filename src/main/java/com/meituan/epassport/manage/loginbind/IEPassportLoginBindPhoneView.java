/*
 * Callbacks through which the presenter sends bind, SMS and skip results and the account prompt
 * back to the screen.
 */
package com.meituan.epassport.manage.loginbind;

import com.meituan.epassport.base.login.model.AccountInfoNew;
import com.meituan.epassport.base.ui.IView;

public interface IEPassportLoginBindPhoneView extends IView {
    void onBindSuccess(String interCode, String mobile);

    void onBindError(Throwable e);

    void onSmsSent();

    void onSmsError(Throwable throwable);

    void onSkipped();

    void showAccountTips(AccountInfoNew model, String accountToken);
}
