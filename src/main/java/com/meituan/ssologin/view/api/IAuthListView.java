/*
 * Callback contract for an auth list screen: on top of IBaseView it adds register and login
 * success, error with code, toast, hint, account info, loading, a phone-and-mis check failure and
 * a degrade signal.
 */
package com.meituan.ssologin.view.api;

import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.retrofit.IBaseView;

public interface IAuthListView extends IBaseView {
    void onRegisterSuccess(LoginResponse user);

    void onError(int errorCode, String error);

    void onLoginSuccess(LoginResponse user);

    void showToast(String toastString);

    void showHint(String msg);

    void showErrorCode(String errorMsg, int errorCode);

    void showAccountInfo(String accountInfo);

    void showLoading();

    void onPhoneAndMisCheckFailed();

    void needDegraded();
}
