/*
 * Callbacks through which the mobile login form hands off login, SMS code and voice code requests.
 */
package com.meituan.epassport.base.login;

public interface OnMobileLoginListener {
    void onMobileLogin(int interCode, String mobile, String smsCode, String loginType);

    void onCaptchaRequested(int interCode, String mobile);

    void onVoiceCodeRequested(int interCode, String mobile);
}
