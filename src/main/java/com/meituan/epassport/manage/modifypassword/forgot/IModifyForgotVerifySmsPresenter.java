/*
 * Operations for the verification step: load the account's business info, send an SMS code and
 * check an entered code.
 */
package com.meituan.epassport.manage.modifypassword.forgot;

import com.meituan.epassport.base.IBasePresenter;

public interface IModifyForgotVerifySmsPresenter extends IBasePresenter {

    void fetchBizInfo();

    void sendSmsCode(int interCode, String phone);

    void verifySmsCode(int interCode, String phone, String code);
}
