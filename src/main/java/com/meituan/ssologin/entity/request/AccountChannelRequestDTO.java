/*
 * Fields of a request that looks up an account's login channel; the constructor sets all six and
 * there is no setter, so a request is fixed once built.
 */
package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

/**
 * 查询帐号登录渠道的请求. supportCasLogin is "1" or "0".
 */
public class AccountChannelRequestDTO {

    /** 帐号 */
    private String account;

    /** 帐号类型 */
    private String accountType;

    /** 图形验证码票据 */
    private String captchaToken;

    /** 接入方clientId */
    private String clientId;

    /** 是否支持CAS登录 */
    private String supportCasLogin;

    /** 风控上下文 */
    private RiskRuleLoginContext context;

    public AccountChannelRequestDTO(String account, String accountType, String captchaToken, String clientId, String supportCasLogin, RiskRuleLoginContext context) {
        this.account = account;
        this.accountType = accountType;
        this.captchaToken = captchaToken;
        this.clientId = clientId;
        // Kept as a String, so callers pass the text "1" or "0" rather than a boolean.
        this.supportCasLogin = supportCasLogin;
        this.context = context;
    }
}
