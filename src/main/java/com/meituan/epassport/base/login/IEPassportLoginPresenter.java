/*
 * Lists the login, registration, code-sending and mobile-binding operations a login presenter
 * carries out. Every method returns void, so outcomes are not returned to the caller and must
 * reach the UI by other means.
 */
package com.meituan.epassport.base.login;

import com.meituan.epassport.base.IBasePresenter;

/**
 * 核心的登录处理接口
 */
public interface IEPassportLoginPresenter extends IBasePresenter {
    /**
     * The parameter list matches OnMobileLoginListener.onMobileLogin, so that callback's arguments
     * can be forwarded unchanged.
     */
    void loginByMobileCode(int interCode, String mobile, String smsCode, String loginType);

    /**
     * Same parameters as OnMobileLoginListener.onCaptchaRequested and onVoiceCodeRequested,
     * respectively for this and the next method.
     */
    void sendSmsCode(int interCode, String mobile);

    void sendVoiceCode(int interCode, String mobile);

    void registerByMobileCode(int interCode, String mobile, String smsCode, String scene);

    void loginWithAccount(String account, String password, boolean pwdEncrypt);

    void registerByAccount(String account, String password, boolean pwdEncrypt,String scene);

    /**
     * Same parameters as OnAccountLoginListener.onAccountLogin. The next two variants add only a
     * trailing scene or bizFlag string.
     */
    void loginWithPassword(String account, String password, boolean pwdEncrypt, int interCode);

    void loginWithPasswordScene(String account, String password, boolean pwdEncrypt, int interCode, String scene);

    void loginWithPasswordExt(String account, String password, boolean pwdEncrypt, int interCode, String bizFlag);

    void loginByMobileWithSwitch(int cellphone, String requestCode, String smsCode, String sceneJo,String token);
    void registerByMobileWithSwitch(int cellphone, String requestCode, String smsCode, String sceneJo,String token);
    void loginByMobileCaptchaLegacy(int cellphone, String phone, String captcha);
    void loginWithToken(String token, String sceneJo, boolean isNeedEncode,String mobile);
    void bindMobile(int ticketNum, String mobile, String smsCode, String scene);
}
