/*
 * The risk context is the only field, set once by the constructor; there is no setter.
 */
package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

/**
 * 登录图形验证码请求.
 */
public class CaptchaRequest {

    /** 风控上下文 */
    private RiskRuleLoginContext context;

    public CaptchaRequest(RiskRuleLoginContext context) {
        this.context = context;
    }
}
