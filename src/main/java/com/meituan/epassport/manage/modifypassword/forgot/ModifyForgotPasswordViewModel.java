package com.meituan.epassport.manage.modifypassword.forgot;

import androidx.lifecycle.ViewModel;

/**
 * 忘记密码两步之间共享的数据：验证步骤写入国际区号、手机号和短信验证码，重置步骤读取
 */
public class ModifyForgotPasswordViewModel extends ViewModel {
    private int interCode;
    private String phone;
    private String smsCode;

    public int getInterCode() {
        return interCode;
    }

    public void setInterCode(int interCode) {
        this.interCode = interCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }
}
