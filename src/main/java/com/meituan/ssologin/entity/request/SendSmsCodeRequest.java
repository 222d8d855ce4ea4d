/*
 * Bundles a mobile number, image captcha token and risk context for an SMS code send; unlike
 * SendIamSmsCaptchaRequest it has no device id, and the fields are fixed at construction.
 */
package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

/**
 * 登录认证发送短信验证码请求.
 */
public class SendSmsCodeRequest {

    /** 手机号 */
    private String mobile;

    /** 图形验证码票据 */
    private String captchaToken;

    /** 风控上下文 */
    private RiskRuleLoginContext context;

    public SendSmsCodeRequest(String mobile, String captchaToken, RiskRuleLoginContext context) {
        this.mobile = mobile;
        this.captchaToken = captchaToken;
        this.context = context;
    }
}
