/*
 * Holds the account, verification code, phone, token and AccInfo values in a ViewModel, so they
 * survive configuration changes and can be shared by every component that gets this ViewModel from
 * the same owner.
 */
package com.meituan.epassport.manage.forgot;

import androidx.lifecycle.ViewModel;

import com.meituan.epassport.manage.forgot.model.AccInfo;

public class ForgotViewModel extends ViewModel {
    /**
     * Every field starts null, and the setters store values as given with no checks.
     */
    private String account;
    private String verifyCode;
    private String phone;
    private String token;
    private AccInfo accInfo;

    public AccInfo getAccInfo() {
        return accInfo;
    }

    public String getAccount() {
        return account;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public String getPhone() {
        return phone;
    }

    public String getToken() {
        return token;
    }

    public void setAccInfo(AccInfo accInfo) {
        this.accInfo = accInfo;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
