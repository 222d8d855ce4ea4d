/*
 * Callback through which the account dialog hands back the one account the user confirmed.
 */
package com.meituan.epassport.manage.customer.phoneinactive.chooseaccount;

import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;

public interface ChooseAccCallback {
    void onAccountChosen(CustomerAccountInfo.AccountInfo info);
}
