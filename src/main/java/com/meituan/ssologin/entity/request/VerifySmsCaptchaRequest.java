package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

/**
 * 短信验证码二次认证请求. During an ssoid renewal the auth style, client id and tgc are set from the renewal state.
 */
public class VerifySmsCaptchaRequest {

    /** 短信验证码 */
    private String smsCode;

    /** 手机号 */
    private String mobile;

    /** 短信验证码标识 */
    private String uniqueId;

    /** 是否多帐号选择登录 */
    private boolean selectLogin;

    /** 风控上下文 */
    private RiskRuleLoginContext context;

    /** 认证方式 */
    private String authStyle;

    /** 接入方clientId */
    private String clientId;

    /** TGC */
    private String tgc;

    public VerifySmsCaptchaRequest(String smsCode, String mobile, String uniqueId, boolean selectLogin, RiskRuleLoginContext context) {
        this.smsCode = smsCode;
        this.mobile = mobile;
        this.uniqueId = uniqueId;
        this.selectLogin = selectLogin;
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
