/*
 * Collects the current account and store identity for each message; it has no static part, so
 * collectStatic returns null.
 */
package com.sankuai.saas.foundation.log.environment;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.account.User;
import com.sankuai.saas.foundation.log.Message;
import com.sankuai.saas.framework.BundlePlatform;

public class AccountEnvironmentCollector implements EnvironmentCollector {

    @Override
    public @Nullable
    JSONObject collectDynamic(Message msg) {
        AccountService accountService = BundlePlatform.getService(AccountService.class);
        User currentUser = accountService.getCurrentUser();
        JSONObject storeInfo = accountService.getStoreInfo();

        JSONObject accountJO = new JSONObject();
        // Account fields are added only when a user with account info exists, so with no user
        // there is no accountId or accountName.
        if (currentUser != null && currentUser.accountInfo != null) {
            accountJO.put("accountId", currentUser.accountInfo.accountId);
            accountJO.put("accountName", currentUser.accountInfo.accountName);
        }
        // Store id and tenant id come from the service only when store info exists, and storeName
        // comes from its poiName entry; when neither exists an empty object is returned, not null.
        if (storeInfo != null) {
            accountJO.put("storeId", accountService.getStoreId());
            accountJO.put("tenantId", accountService.getTenantId());
            accountJO.put("storeName", storeInfo.get("poiName"));
        }
        return accountJO;
    }

    @Override
    public @Nullable
    JSONObject collectStatic() {
        return null;
    }
}
