/*
 * Requests a login SMS code, with the mobile and its dialling code as separate fields, such as the
 * bare digits "86" that InterCode.CN.getCode() returns.
 */
package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

/**
 * 手机号登录短信验证码请求.
 */
public class NativeMobileLoginSmsCodeRequestDTO {

    /** 手机号 */
    private String mobile;

    /** 手机号码国际区号 */
    private String interCode;

    /** 风控上下文 */
    private RiskRuleLoginContext context;

    public NativeMobileLoginSmsCodeRequestDTO(String mobile, String interCode, RiskRuleLoginContext context) {
        this.mobile = mobile;
        this.interCode = interCode;
        this.context = context;
    }
}
