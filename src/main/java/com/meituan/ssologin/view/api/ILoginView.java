/*
 * Login screen contract that joins the captcha result callbacks, IBaseView and the account-channel
 * checks. It adds callbacks for each outcome of a login attempt. These outcomes are success,
 * success with a token, rejection with an operate URL, a code error with several candidate
 * accounts, a needed auth factor, a needed captcha and other status or verify errors.
 */
package com.meituan.ssologin.view.api;

import com.meituan.ssologin.entity.AuthFactor;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.retrofit.IBaseView;

import java.util.List;

public interface ILoginView extends ICaptchaBaseView, IBaseView, IAccountChannelBaseView {

    void onLoginStart();

    void onLoginWithToken(LoginResponse response, String password);

    void onLoginSucceeded(LoginResponse response);

    void onLoginRejected(int statusCode, String errorDesc, String operateUrl);

    void onLoginCodeError(int statusCode, String errorDesc, List<String> multipleAccounts);

    /**
     * Gives enough to continue with a second factor: backup mobiles, the user name, an auth token
     * and the accepted factors.
     */
    void onAuthFactorError(int status, String desc, List<String> backupMobile,
                           String userName, String authToken, List<AuthFactor> authFactors);

    void onLoginError(int status, String desc);

    void onLoginFailedWithDetail(int code, String description, String accountHint);

    void onLoginNeedCaptcha();

    void onStatusError(int type, String tip);

    void onVerifyError(int status, String errorDesc);

    /**
     * Lets the user pick one account when the input matches more than one.
     */
    void showAccountChoices(List<String> accounts);

    void onCredentialsChecked(String account, String password);

    void onLoginWithAccount(LoginResponse loginInfo);

    void showLoginMessage(String msg);

    void needDegraded();
}
