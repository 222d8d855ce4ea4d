/*
 * Request holder pairing a moreAccountTicket with a mobile number and its inter code, plus a
 * RiskRuleLoginContext; the constructor sets all four, and the first three can later be read or
 * replaced through accessors.
 */
package com.meituan.ssologin.entity.request;

import com.meituan.ssologin.entity.RiskRuleLoginContext;

public class MobileAccountListReq {

    /** 多个关联帐号Ticket */
    private String moreAccountTicket;

    /** 手机号码国际区号 */
    private String interCode;

    /** 手机号码 */
    private String mobile;
    
    /**
     * Set only by the constructor; no accessor in this class reads or replaces it.
     */
    private RiskRuleLoginContext context;
    
    public MobileAccountListReq(String moreAccountTicket, String interCode, String mobile, RiskRuleLoginContext context) {
        this.moreAccountTicket = moreAccountTicket;
        this.interCode = interCode;
        this.mobile = mobile;
        this.context = context;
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
