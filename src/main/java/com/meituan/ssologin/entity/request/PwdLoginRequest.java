package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

/**
 * 密码登录请求; the password is already encrypted by the caller. The four-argument form adds the captcha token.
 */
public class PwdLoginRequest {

    /** 帐号 */
    private String account;

    /** 加密后的密码 */
    private String password;

    /** 图形验证码票据 */
    private String captchaToken;

    /** 风控上下文 */
    private RiskRuleLoginContext context;

    public PwdLoginRequest(String account, String password, RiskRuleLoginContext context) {
        this.account = account;
        this.password = password;
        this.context = context;
    }

    public PwdLoginRequest(String account, String password, String captchaToken, RiskRuleLoginContext context) {
        this.account = account;
        this.password = password;
        this.captchaToken = captchaToken;
        this.context = context;
    }
}
