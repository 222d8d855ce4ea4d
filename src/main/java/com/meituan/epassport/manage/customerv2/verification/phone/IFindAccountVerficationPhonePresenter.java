/*
 * Operations the fragment calls: request an SMS code, then submit either phone-plus-identity or
 * identity-only verification, each with the account id and find category.
 */
package com.meituan.epassport.manage.customerv2.verification.phone;

public interface IFindAccountVerficationPhonePresenter {

    void requestSmsCode(String accountId, String findCategory, int legalPersonInterCode, String legalPersonMobile);

    void submitLegalPersonVerify(String accountId, String findCategory, String smsCode,
                                 int interCode, String mobile, String personName, String personIDNumber);

    void submitPersonVerify(String accountId, String findCategory, String personName, String personIDNumber);

}
