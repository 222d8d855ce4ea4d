package com.meituan.ssologin.view.api;

import com.meituan.ssologin.entity.AuthFactor;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.retrofit.IBaseView;

import java.util.List;

/**
 * SMS login callbacks, which also receive captcha results and manage the send button and resend
 * state.
 */
public interface ISmsCaptchaView extends IBaseView, ICaptchaBaseView {

    void showSmsInfo(String s);

    void showSmsHint(String s);

    void onSmsPhoneChanged(String phone);

    void setSmsButtonEnabled(boolean isEnabled);

    void onSmsPhoneMasked(String s);

    void showSmsMessage(String msg);

    void onSmsLoginResult(LoginResponse loginResponse);

    void onSmsLoginComplete(LoginResponse loginInfo);

    void showSmsInput(String destPhone);

    void showSmsSent();

    void onSmsError(int status, String desc);

    void onSmsLoginSuccess(LoginResponse response);

    /**
     * Declares a checked Exception, so every caller must catch or rethrow it.
     */
    void verifySmsCode(String code, String token) throws Exception;

    void onSmsAccountsLoaded(List<String> accounts, List<AuthFactor> factors);

    void hideSmsLoading();

    void onSmsResendReady();

    void showSmsError(String errorDesc);

    void onSmsCodeExpired();
}
