package com.meituan.ssologin.entity.request;

import java.util.List;
import com.meituan.ssologin.entity.RiskRuleLoginContext;

/**
 * 登出请求: every TGC known on this device.
 */
public class LogoutRequest {

    /** 待注销的TGC */
    private List<String> tgcList;

    /** 风控上下文 */
    private RiskRuleLoginContext context;

    public LogoutRequest(List<String> tgcList, RiskRuleLoginContext context) {
        this.tgcList = tgcList;
        this.context = context;
    }
}
