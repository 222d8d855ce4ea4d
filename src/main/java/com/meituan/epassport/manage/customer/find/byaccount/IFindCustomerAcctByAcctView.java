/*
 * View contract for account search: a failed-search callback and one receiving matched accounts,
 * beyond IVerifyView.
 */
package com.meituan.epassport.manage.customer.find.byaccount;

import com.meituan.epassport.manage.customer.find.IVerifyView;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;

public interface IFindCustomerAcctByAcctView extends IVerifyView{
    void showFindError(Throwable error);

    void showAccountChoices(CustomerAccountInfo customerAccountInfo);
}
