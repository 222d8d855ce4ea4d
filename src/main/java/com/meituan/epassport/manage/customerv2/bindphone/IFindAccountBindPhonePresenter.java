/*
 * Actions the new-phone step's view asks of its presenter: send an SMS code to a number, and
 * submit that number with its code for binding.
 */
package com.meituan.epassport.manage.customerv2.bindphone;

public interface IFindAccountBindPhonePresenter {

    void requestSmsCode(String accountId, String findCategory, int interCode, String phoneNumber);

    /**
     * forceBind takes a FindAccountBindPhonePresenter.BindPhoneType value; resetPassword is passed
     * through as a request field.
     */
    void submitBindPhone(String accountId, String findCategory, int interCode, String loginPhone, String smsCode, boolean resetPassword, int forceBind);

}
