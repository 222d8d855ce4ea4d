/*
 * Builds a JSON snapshot of the signed-in account and the current store for each log message,
 * looking up TrantorAccountService through BundlePlatform on every call; it contributes no static
 * environment data.
 */
package com.sankuai.saas.biz.account.trantor.environment;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.biz.account.trantor.TrantorAccountService;
import com.sankuai.saas.foundation.account.User;
import com.sankuai.saas.foundation.log.Message;
import com.sankuai.saas.foundation.log.environment.EnvironmentCollector;
import com.sankuai.saas.framework.BundlePlatform;

/**
 * 收集账户信息
 *
 */
public class AccountEnvironmentCollector implements EnvironmentCollector {

    @Override
    @Nullable
    public JSONObject collectDynamic(Message msg) {
        TrantorAccountService trantorAccountService = BundlePlatform.getService(TrantorAccountService.class);
        User currentUser = trantorAccountService.getCurrentUser();
        JSONObject storeInfo = trantorAccountService.getStoreInfo();
        JSONObject environment = new JSONObject();
        // Account keys are written only when both the user and its accountInfo exist, so a
        // logged-out state yields an object without them.
        if (currentUser != null && currentUser.accountInfo != null) {
            environment.put("accountId", currentUser.accountInfo.accountId);
            environment.put("accountName", currentUser.accountInfo.accountName);
        }
        // storeInfo only gates this block: storeId and tenantId come from the service getters, and
        // only the name is read from storeInfo's poiName key.
        if (storeInfo != null) {
            environment.put("storeId", trantorAccountService.getStoreId());
            environment.put("tenantId", trantorAccountService.getTenantId());
            environment.put("storeName", storeInfo.get("poiName"));
        }
        // Always a JSONObject, which is empty when neither block ran.
        return environment;
    }

    @Override
    @Nullable
    public JSONObject collectStatic() {
        return null;
    }
}
