/*
 * Lists the callbacks a login screen implements to receive outcomes: start and end of a login,
 * errors split by where they arose, code sent, account or mobile-switch info, a token and plain
 * messages.
 */
package com.meituan.epassport.base.login;

import com.meituan.epassport.base.login.model.AccountInfoNew;
import com.meituan.epassport.base.login.model.MobileInfoNew;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.ui.IView;

public interface IEPassportLoginView extends IView {
    void onLoginStart2();

    void onLoginEnd();

    /**
     * Errors are reported through separate methods per kind: login, mobile, account and switch.
     */
    void onLoginError(Throwable throwable);

    void onVerificationSent();

    void onMobileError(Throwable throwable);

    void onAccountError(Throwable throwable);

    void onAccountInfo(AccountInfoNew accountInfoNew, String scene);

    void onMobileSwitchInfo(MobileInfoNew mobileInfoNew, MobileSwitchResponse mobileSwitchResponse,String token,String mobile);

    void onTokenReceived(TokenBaseModel model);

    void onMessageShown(String msg);

    void onSwitchError(Throwable throwable);
}
