/*
 * Carries a typed image captcha, the session id it belongs to and the risk context for an IAM
 * check; all three are set once by the constructor.
 */
package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

/**
 * IAM图形验证码校验请求.
 */
public class VerifyIamImgCaptchaRequest {

    /** 图形验证码 */
    private String captcha;

    /** 验证码会话ID */
    private String sessionId;

    /** 风控上下文 */
    private RiskRuleLoginContext context;

    public VerifyIamImgCaptchaRequest(String captcha, String sessionId, RiskRuleLoginContext context) {
        this.captcha = captcha;
        this.sessionId = sessionId;
        this.context = context;
    }
}
