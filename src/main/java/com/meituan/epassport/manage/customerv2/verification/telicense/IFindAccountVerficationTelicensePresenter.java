/*
 * Declares the three license requests: query the verify state, fetch the electronic license by
 * sequence, and submit the result.
 */
package com.meituan.epassport.manage.customerv2.verification.telicense;

public interface IFindAccountVerficationTelicensePresenter {
    public void submitVerifyInfo(String accountId, String findCategory, String sequence);

    public void queryVerify(String accountId, String findCategory);

    public void requestELicense(String sequence);

}
