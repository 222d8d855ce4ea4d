/*
 * Supplies account identifiers and a token to the Wi-Fi scanning component. Each call reads the
 * current account from the platform's account service, so the values follow the logged-in user
 * without caching.
 */
package com.sankuai.saas.foundation.location;

import androidx.annotation.Keep;

import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.account.User;
import com.sankuai.saas.framework.BundlePlatform;

@Keep
public class AccountProvider implements MatrixWifiAccountProvider {
    @Override
    public long bizUserId() {
        AccountService accountService = BundlePlatform.getService(AccountService.class);
        return accountService.getUserId();
    }

    @Override
    public long eUserId() {
        AccountService accountService = BundlePlatform.getService(AccountService.class);
        // With no current user or no account info, the id falls back to 0.
        if (accountService.getCurrentUser() == null) {
            return 0L;
        }
        User.AccountInfo accountInfo = accountService.getCurrentUser().accountInfo;
        if (accountInfo == null) {
            return 0L;
        }

        return accountInfo.epAccountId;
    }

    @Override
    public String eUserToken() {
        AccountService accountService = BundlePlatform.getService(AccountService.class);
        return accountService.getEPassportToken();
    }
}
