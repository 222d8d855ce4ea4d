package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

/**
 * 校验帐号与手机号是否匹配的请求; filled through setters, the captcha only when given.
 */
public class CheckedPhoneAndMisRequest {

    /** 帐号 */
    private String account;

    /** 手机号 (区号-号码) */
    private String mobile;

    /** 验证码 */
    private String captcha;

    /** 风控上下文 */
    private RiskRuleLoginContext context;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setContext(RiskRuleLoginContext context) {
        this.context = context;
    }
}
