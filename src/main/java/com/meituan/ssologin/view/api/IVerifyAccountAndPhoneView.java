/*
 * Contract for checking an account against a phone number, joined with captcha results and
 * account-channel checks, with loading, message, success and degrade callbacks.
 */
package com.meituan.ssologin.view.api;

import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.retrofit.IBaseView;

public interface IVerifyAccountAndPhoneView extends IBaseView, ICaptchaBaseView, IAccountChannelBaseView {

    void showVerifyMessage(String msg);

    void hideVerifyLoading();

    void showVerifyLoading();

    void onVerifyStarted();

    void onVerifySuccess(LoginResponse loginResponse);

    void needDegraded();
}
