/*
 * Contract for loading the verification categories of one account.
 */
package com.meituan.epassport.manage.customerv2.verification;

public interface IFindAccountVerificationPresenter {
    void loadCategory(String accountId);
}
