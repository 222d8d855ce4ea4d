package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

/**
 * 人脸/协助认证请求. During an ssoid renewal the auth style, client id and tgc are set from the renewal state.
 */
public class LoginUserVO {

    /** 风控上下文 */
    private RiskRuleLoginContext context;

    /** 帐号或手机号 */
    private String account;

    /** 票据 */
    private String ticket;

    /** 接入方clientId */
    private String clientId;

    /** 认证码 */
    private String code;

    /** 认证方式 */
    private String authStyle;

    /** TGC */
    private String tgc;

    public LoginUserVO(RiskRuleLoginContext context, String account) {
        this.context = context;
        this.account = account;
    }

    public LoginUserVO(RiskRuleLoginContext context, String account, String ticket) {
        this.context = context;
        this.account = account;
        this.ticket = ticket;
    }

    public LoginUserVO(String clientId, String account, String code, RiskRuleLoginContext context) {
        this.clientId = clientId;
        this.account = account;
        this.code = code;
        this.context = context;
    }

    public void setAuthStyle(String authStyle) {
        this.authStyle = authStyle;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setTgc(String tgc) {
        this.tgc = tgc;
    }
}
