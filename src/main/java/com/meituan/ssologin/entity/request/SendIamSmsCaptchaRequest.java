/*
 * Carries the mobile number, image captcha token, device id and risk context for asking that an
 * SMS code be sent; the constructor sets all four and no setter is declared.
 */
package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

/**
 * IAM发送短信验证码请求.
 */
public class SendIamSmsCaptchaRequest {

    /** 手机号 */
    private String mobile;

    /** 图形验证码票据 */
    private String captchaToken;

    /** 设备ID */
    private String deviceId;

    /** 风控上下文 (设备信息) */
    private RiskRuleLoginContext context;

    public SendIamSmsCaptchaRequest(String mobile, String captchaToken, String deviceId, RiskRuleLoginContext context) {
        this.mobile = mobile;
        this.captchaToken = captchaToken;
        this.deviceId = deviceId;
        this.context = context;
    }
}
