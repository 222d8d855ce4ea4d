package com.meituan.epassport.base.network.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class DataBaseModel implements Serializable {
    private String mobile;

    private NeedVerify needVerify;

    private ElicenseQrCode elicenseQrCode;

    private String ticket;

    public ElicenseQrCode getElicenseQrCode() {
        return elicenseQrCode;
    }

    public void setElicenseQrCode(ElicenseQrCode elicenseQrCode) {
        this.elicenseQrCode = elicenseQrCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * The accessor pair for needVerify is spelled getNeedVerity and setNeedVerity, and callers
     * must use these names.
     */
    public NeedVerify getNeedVerity() {
        return needVerify;
    }

    public void setNeedVerity(NeedVerify needVerify) {
        this.needVerify = needVerify;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
