/*
 * Request holder for logging in with one account chosen from the linked accounts of a mobile
 * number: it holds the same moreAccountTicket, interCode and mobile as MobileAccountListReq, plus
 * the chosen account, a clientId and the risk context. The constructor fills all six fields and
 * each has a getter and setter.
 */
package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

public class NativeSelectMobileAccountLoginReq {

    /** 选择的帐号 */
    private String account;

    /** 手机号码国际区号 */
    private String interCode;

    /** 手机号码 */
    private String mobile;

    /** 多个关联帐号Ticket */
    private String moreAccountTicket;

    /**
     * Supplied by the caller, not derived from the ticket or account.
     */
    private String clientId;

    /** 风险规则参数 */
    private RiskRuleLoginContext context;

    /**
     * Argument order matters: account comes first and moreAccountTicket fourth, and every value is
     * stored as given without checks.
     */
    public NativeSelectMobileAccountLoginReq(String account, String interCode, String mobile,
                                             String moreAccountTicket,
                                             String clientId, RiskRuleLoginContext context) {
        this.account = account;
        this.interCode = interCode;
        this.mobile = mobile;
        this.moreAccountTicket = moreAccountTicket;
        this.clientId = clientId;
        this.context = context;
    }

    public String getAccount() {
        return account;
    }

    public String getClientId() {
        return clientId;
    }

    public RiskRuleLoginContext getContext() {
        return context;
    }

    public String getInterCode() {
        return interCode;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMoreAccountTicket() {
        return moreAccountTicket;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setContext(RiskRuleLoginContext context) {
        this.context = context;
    }

    public void setInterCode(String interCode) {
        this.interCode = interCode;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMoreAccountTicket(String moreAccountTicket) {
        this.moreAccountTicket = moreAccountTicket;
    }
}
