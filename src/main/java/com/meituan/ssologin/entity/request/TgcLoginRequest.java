/*
 * Pairs a client id and a TGC with the risk context so the TGC can be traded for an ssoid; all
 * three are set once by the constructor.
 */
package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

/**
 * 用TGC换取ssoid的请求.
 */
public class TgcLoginRequest {

    /** 接入方clientId */
    private String clientId;

    /** TGC */
    private String tgc;

    /** 风控上下文 */
    private RiskRuleLoginContext context;

    public TgcLoginRequest(String clientId, String tgc, RiskRuleLoginContext context) {
        this.clientId = clientId;
        this.tgc = tgc;
        this.context = context;
    }
}
