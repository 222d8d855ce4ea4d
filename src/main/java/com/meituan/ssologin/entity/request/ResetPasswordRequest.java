/*
 * Resets an account's password with an SMS code. The device id appears both as its own field and
 * as a field of the risk context, and the constructor does not check that the two agree.
 */
package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

/**
 * 重置密码请求.
 */
public class ResetPasswordRequest {

    /** 帐号 */
    private String account;

    /** 新密码 */
    private String password;

    /** 短信验证码 */
    private String smsCode;

    /** 设备ID */
    private String deviceId;

    /** 风控上下文 */
    private RiskRuleLoginContext context;

    public ResetPasswordRequest(String account, String password, String smsCode, String deviceId, RiskRuleLoginContext context) {
        this.account = account;
        this.password = password;
        this.smsCode = smsCode;
        this.deviceId = deviceId;
        this.context = context;
    }
}
