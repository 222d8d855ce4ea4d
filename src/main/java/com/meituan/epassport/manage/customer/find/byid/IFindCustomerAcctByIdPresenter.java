/*
 * Requests the fragment makes to its presenter; results come back through
 * IFindCustomerAcctByIdView.
 */
package com.meituan.epassport.manage.customer.find.byid;

import com.meituan.epassport.manage.customer.find.IVerifyRequest;

public interface IFindCustomerAcctByIdPresenter extends IVerifyRequest {
    void queryAccounts();

    /**
     * accountType is 1 for personal and 2 for enterprise; idCardNum is empty for enterprise.
     */
    void submitAccountInfo(int accountType, String idCardNum, String inputValue, String certType);

    void submitVerify(String accountId, String mobile, String riskToken, int accountType, boolean isLogin);
}
