/*
 * Carries an SMS code, the uniqueId it was issued under, a device id and the risk context for an
 * IAM check of the code.
 */
package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

/**
 * IAM短信验证码校验请求.
 */
public class VerifyIamSmsCaptchaRequest {

    /** 短信验证码 */
    private String smsCode;

    /** 短信验证码标识 */
    private String uniqueId;

    /** 设备ID */
    private String deviceId;

    /** 风控上下文 (设备信息) */
    private RiskRuleLoginContext context;

    /**
     * No argument is checked here; a null is stored as it comes.
     */
    public VerifyIamSmsCaptchaRequest(String smsCode, String uniqueId, String deviceId, RiskRuleLoginContext context) {
        this.smsCode = smsCode;
        this.uniqueId = uniqueId;
        this.deviceId = deviceId;
        this.context = context;
    }
}
