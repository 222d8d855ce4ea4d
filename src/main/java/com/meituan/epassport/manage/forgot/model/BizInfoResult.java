package com.meituan.epassport.manage.forgot.model;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * 当前业务账号信息：登录手机号（含国际区号）、脱敏手机号、脱敏账号名、绑定邮箱
 */
@Keep
public class BizInfoResult implements Serializable {
    private String loginPhone;
    private String loginPhoneInterCode;
    private String maskMobile;
    private String maskLogin;
    private String email;

    public String getLoginPhone() {
        return loginPhone;
    }

    public void setLoginPhone(String loginPhone) {
        this.loginPhone = loginPhone;
    }

    public String getLoginPhoneInterCode() {
        return loginPhoneInterCode;
    }

    public void setLoginPhoneInterCode(String loginPhoneInterCode) {
        this.loginPhoneInterCode = loginPhoneInterCode;
    }

    public String getMaskMobile() {
        return maskMobile;
    }

    public void setMaskMobile(String maskMobile) {
        this.maskMobile = maskMobile;
    }

    public String getMaskLogin() {
        return maskLogin;
    }

    public void setMaskLogin(String maskLogin) {
        this.maskLogin = maskLogin;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
