/*
 * Logs in with a mobile number and the SMS code sent to it; uniqueId identifies which sent code is
 * meant, and every field is fixed by the constructor.
 */
package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

/**
 * 手机号+短信验证码登录请求.
 */
public class NativeMobileSmsCodeLoginRequestDTO {

    /** 短信验证码 */
    private String smsCode;

    /** 手机号 */
    private String mobile;

    /** 接入方clientId */
    private String clientId;

    /** 短信验证码标识 */
    private String uniqueId;

    /** 是否跳过绑定 */
    private boolean jumpBind;

    /** 风控上下文 */
    private RiskRuleLoginContext context;

    public NativeMobileSmsCodeLoginRequestDTO(String smsCode, String mobile, String clientId, String uniqueId, boolean jumpBind, RiskRuleLoginContext context) {
        this.smsCode = smsCode;
        this.mobile = mobile;
        this.clientId = clientId;
        this.uniqueId = uniqueId;
        // A primitive, so it defaults to false and can never be null, unlike the String fields.
        this.jumpBind = jumpBind;
        this.context = context;
    }
}
