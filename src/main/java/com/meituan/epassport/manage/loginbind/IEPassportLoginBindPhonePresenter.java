/*
 * Operations the bind-phone screen asks of its presenter: reading the intent, requesting an SMS
 * code, skipping, and binding.
 */
package com.meituan.epassport.manage.loginbind;

import android.content.Intent;

import com.meituan.epassport.base.IBasePresenter;

public interface IEPassportLoginBindPhonePresenter extends IBasePresenter {
    void handleIntent(Intent intent);
    void requestSmsCode(int interCode, String phone);
    void onSkip();
    void bindPhone(String token, int interCode, String phone, String sms);
}
