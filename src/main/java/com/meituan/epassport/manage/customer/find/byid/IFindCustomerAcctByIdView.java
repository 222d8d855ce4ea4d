/*
 * Callbacks the presenter uses to report account lookups, certificate types and submit results to
 * the fragment.
 */
package com.meituan.epassport.manage.customer.find.byid;

import com.meituan.epassport.manage.customer.find.IVerifyView;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import com.meituan.epassport.manage.customer.qualification.ISubmitView;

import java.util.List;
import java.util.Map;

public interface IFindCustomerAcctByIdView extends IVerifyView, ISubmitView {

    /**
     * Called with the accounts that match the last submitAccountInfo call.
     */
    void showAccountList(List<CustomerAccountInfo.AccountInfo> list);

    void onAccountQueryError(Throwable e);

    /**
     * Receives the certificate types as a map; the fragment shows them in a bottom dialog.
     */
    void showCertTypeDialog(Map<String, String> certMap);

    void onSubmitError(Throwable throwable);

}
