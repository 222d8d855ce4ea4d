package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

/**
 * H5授权审批请求; the risk context is filled in just before sending.
 */
public class AuthH5ApproveRequest {

    /** 风控上下文 */
    private RiskRuleLoginContext context;

    public void setContext(RiskRuleLoginContext context) {
        this.context = context;
    }
}
