/*
 * Callbacks the presenter uses to report a sent code, a received token, errors, a mobile-switch
 * prompt and the WeChat bind result.
 */
package com.meituan.epassport.base.loginandsignup;

import com.meituan.epassport.base.login.model.MobileInfoNew;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.ui.IView;

public interface IEPassportLoginOrSignUpView extends IView {
    void onTokenReceived(TokenBaseModel token);

    void showLoginError(Throwable throwable);

    void showSmsError(Throwable throwable);

    void onSmsSent();

    /**
     * Gets the login parameters, the server's switch response, and the bind flag with its auth
     * code, so the flow can go on.
     */
    void showMobileSwitch(MobileInfoNew mobileInfo, MobileSwitchResponse response, boolean shouldBindWx, String authCode);

    void onBindSuccess();

    void onBindError(Throwable throwable);
}
