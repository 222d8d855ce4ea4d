/*
 * Holds what an SMS-code login submits: the code, the mobile, the uniqueId the code was issued
 * under, a jumpBind switch and the risk context, all fixed at construction.
 */
package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

/**
 * 短信验证码登录请求.
 */
public class SmsLoginRequest {

    /** 短信验证码 */
    private String smsCode;

    /** 手机号 */
    private String mobile;

    /** 短信验证码标识 */
    private String uniqueId;

    /** 是否跳过绑定 */
    private boolean jumpBind;

    /** 风控上下文 */
    private RiskRuleLoginContext context;

    /**
     * Arguments are stored as given, with no null check.
     */
    public SmsLoginRequest(String smsCode, String mobile, String uniqueId, boolean jumpBind, RiskRuleLoginContext context) {
        this.smsCode = smsCode;
        this.mobile = mobile;
        this.uniqueId = uniqueId;
        this.jumpBind = jumpBind;
        this.context = context;
    }
}
