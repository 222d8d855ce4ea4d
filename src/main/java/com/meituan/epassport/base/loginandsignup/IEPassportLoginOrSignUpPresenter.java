/*
 * Operations the login-or-sign-up screen calls on its presenter: request an SMS or voice code,
 * then submit the code, with or without a WeChat auth code.
 */
package com.meituan.epassport.base.loginandsignup;

import com.meituan.epassport.base.IBasePresenter;

public interface IEPassportLoginOrSignUpPresenter extends IBasePresenter {

    void sendSmsCode(int interCode, String mobile);

    void sendVoiceCode(int interCode, String mobile);

    void verifySmsCode(int interCode, String mobile, String smsCode);

    void loginWithSmsCode(int interCode, String mobile, String smsCode, String authCode);

    void verifyMobileCode(int interCode, String mobile, String smsCode, String verifyType);

    void loginWithVerifyType(int interCode, String mobile, String smsCode, String verifyType, String authCode);
}
