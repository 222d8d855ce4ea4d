package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

/**
 * 密码二次认证请求; the password is already encrypted by the caller.
 */
public class PwdAuthRequest {

    /** 帐号 */
    private String account;

    /** 加密后的密码 */
    private String password;

    /** 风控上下文 */
    private RiskRuleLoginContext context;

    public PwdAuthRequest(String account, String password, RiskRuleLoginContext context) {
        this.account = account;
        this.password = password;
        this.context = context;
    }
}
