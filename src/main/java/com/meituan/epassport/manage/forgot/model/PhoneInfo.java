/*
 * Carries the masked form of the mobile number bound to an account, as read by the mask-mobile
 * request in the SMS-code-for-account presenter.
 */
package com.meituan.epassport.manage.forgot.model;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * 获取当前账户下手机号相关信息
 */
@Keep
public class PhoneInfo implements Serializable {
    public String maskMobile;

    /**
     * Leaves maskMobile null, which the presenter treats as nothing to show.
     */
    public PhoneInfo() {
    }

    public PhoneInfo(String maskMobile) {
        this.maskMobile = maskMobile;
    }

    public String getMaskMobile() {
        return maskMobile;
    }

    public void setMaskMobile(String maskMobile) {
        this.maskMobile = maskMobile;
    }
}
