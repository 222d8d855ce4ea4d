/*
 * Requests the fragment can make: an account search by person or by enterprise, and a category
 * lookup for a chosen account.
 */
package com.meituan.epassport.manage.customerv2.findaccount;

public interface IFindAccountManagerPresenter {
    void requestCategory(String accountId);

    void searchPersonAccounts(int personAcctType, String idCard, String personName);

    void searchEnterpriseAccounts(int enterpriseAcctType, String identityCode);
}
