package com.meituan.epassport.base.signup;

import com.meituan.epassport.base.IBasePresenter;

/**
 * 注册界面Presenter
 *
 */
public interface IEPassportSignUpPresenter extends IBasePresenter {

    /**
     * 注册
     */
    void signUp(int interCode, String phone, String captcha);

    /**
     * 注册
     */
    void signUpWithVerifyType(int interCode, String phone, String captcha, String verifyType);

    /**
     * 注册
     *
     * @param interCode 手机区号
     * @param phone 手机号
     * @param captcha 验证码
     * @param verifyType 验证方式
     * @param extChannel 来源渠道
     */
    void signUpWithChannel(int interCode, String phone, String captcha, String verifyType, String extChannel);

    /**
     * 发送短信验证码
     *
     * @param interCode 手机区号
     */
    void sendCaptcha(int interCode, String phone);
}
