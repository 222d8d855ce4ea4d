/*
 * Adds an account search to the verification requests inherited from IVerifyRequest.
 */
package com.meituan.epassport.manage.customer.find.byaccount;

import com.meituan.epassport.manage.customer.find.IVerifyRequest;

public interface IFindCustomerAcctByAcctPresenter extends IVerifyRequest{
    void searchByAccount(String accountQueryStrategyDto);
}
