/*
 * The requests the face step makes: an account check, a legal-person check, and the submit of a
 * face check result with its request and response codes.
 */
package com.meituan.epassport.manage.customerv2.verification.face;

public interface IFindAccountVerficationFacePresenter {
    void submitVerifyInfo(String accountId, String findCategory, String legalPersonName, String legalPersonIDNumber, String requestCode, String responseCode);

    void checkLegalPerson(String accountId, String findCategory, String legalPersonName, String legalPersonIdNumber);

    void checkAccount(String accountId, String findCategory);

}
