/*
 * Supplies the current account's ids and token to the location component by reading
 * TrantorAccountService on each call, so the values follow the signed-in user.
 */
package com.sankuai.saas.store.commonapp.bundle.location;

import android.support.annotation.Keep;

import com.sankuai.saas.biz.account.trantor.TrantorAccountService;
import com.sankuai.saas.foundation.account.User;
import com.sankuai.saas.foundation.location.MatrixWifiAccountProvider;
import com.sankuai.saas.framework.BundlePlatform;

@Keep
public class AccountProvider implements MatrixWifiAccountProvider {

    @Override
    public long eUserId() {
        TrantorAccountService trantorAccountService = BundlePlatform.getService(TrantorAccountService.class);
        // With no current user or no accountInfo, eUserId falls back to 0.
        if (trantorAccountService.getCurrentUser() == null) {
            return 0;
        }
        User.AccountInfo accountInfo = trantorAccountService.getCurrentUser().accountInfo;
        return accountInfo == null ? 0 : accountInfo.epAccountId;
    }

    @Override
    public String eUserToken() {
        TrantorAccountService trantorAccountService = BundlePlatform.getService(TrantorAccountService.class);
        // Token and business user id are passed through from the service unchanged.
        return trantorAccountService.getEPassportToken();
    }

    @Override
    public long bizUserId() {
        TrantorAccountService trantorAccountService = BundlePlatform.getService(TrantorAccountService.class);
        return trantorAccountService.getUserId();
    }
}
