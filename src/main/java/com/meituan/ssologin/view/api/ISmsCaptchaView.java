package com.meituan.ssologin.view.api;

import com.meituan.ssologin.entity.AuthFactor;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.retrofit.IBaseView;

import java.util.List;

public interface ISmsCaptchaView extends IBaseView, ICaptchaBaseView {

    void showSmsInfo(String s);

    void showTodoCheck(String url);

    void onLoginFailed(String message);

    /**
     * The flag tells whether the code was sent by voice call rather than by text message.
     */
    void onSendCaptchaSuccess(boolean isVoiceCall);

    void onIamVerifyFailed(String s);

    void showAssistedPage(String url);

    void onLoginSuccess(LoginResponse loginResponse);

    void onMoreAccount(LoginResponse response);

    void onSendCaptchaFailed(String message);

    void onSendCaptchaBlocked();

    void onAssistedFailed(int status, String desc);

    void onSelectAccountNeedAuth(LoginResponse response);

    void onMobileAccountLimit(String requestCode, String message);

    void onNeedAuth(List<String> authWay, List<AuthFactor> factors);

    void onAccountLocked(String message);

    void onLoginBlocked();

    void onIamVerifySuccess();

    void onParamError(String errorDesc);

    void onSmsCodeExpired();

    void needDegraded();
}
