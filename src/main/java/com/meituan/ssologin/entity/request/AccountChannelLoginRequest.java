package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

/**
 * 第三方渠道登录请求: the channel token, the client id and the risk context.
 */
public class AccountChannelLoginRequest {

    /** 第三方渠道票据 */
    private String thirdToken;

    /** 接入方clientId */
    private String clientId;

    /** 风控上下文 */
    private RiskRuleLoginContext context;

    public AccountChannelLoginRequest(String thirdToken, String clientId, RiskRuleLoginContext context) {
        this.thirdToken = thirdToken;
        this.clientId = clientId;
        this.context = context;
    }
}
