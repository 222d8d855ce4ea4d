/*
 * Builds the query parameter map that Horn sends when fetching configuration: device and build
 * facts from SaContext, the caller-supplied value under from, account and store ids from
 * TrantorAccountService, and two optional flags. Values keep their original types, such as the int
 * SDK level, rather than being turned into strings.
 */
package com.sankuai.saas.store.commonapp.bundle.horn;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sankuai.saas.biz.account.trantor.TrantorAccountService;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.account.User;
import com.sankuai.saas.foundation.horn.compat.IHornHookHandler;
import com.sankuai.saas.foundation.mrn.util.LowDeviceUtil;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashMap;
import java.util.Map;

final public class HornHookHandler implements IHornHookHandler {

    @Override
    public Map<String, Object> handleBizTypeQuery(@NonNull String s) {
        Map<String, Object> engineTypeQuery = new HashMap<>();

        engineTypeQuery.put("build_type", SaContext.getBuildType());
        engineTypeQuery.put("flavor", SaContext.getFlavor());
        engineTypeQuery.put("device_id", SaContext.getDeviceId());
        engineTypeQuery.put("version_code", SaContext.getVersionCode());
        engineTypeQuery.put("os_version", Build.VERSION.SDK_INT);
        engineTypeQuery.put("uuid", SaContext.getUuid());
        engineTypeQuery.put("appId", SaContext.getAppId());
        engineTypeQuery.put("from", s);

        TrantorAccountService trantorAccountService = BundlePlatform.getService(TrantorAccountService.class);
        User user = trantorAccountService.getCurrentUser();
        // tenant holds the account's tenant id as is, only when a current user and its accountInfo
        // exist; tenantId and storeId below are added only when non-empty.
        if ((user != null) && (user.accountInfo != null)) {
            engineTypeQuery.put("tenant", user.accountInfo.tenantId);
        }

        String tenantId = trantorAccountService.getTenantId();
        if (!TextUtils.isEmpty(tenantId)) {
            engineTypeQuery.put("tenantId", tenantId);
        }

        String storeId = trantorAccountService.getStoreId();
        if (!TextUtils.isEmpty(storeId)) {
            engineTypeQuery.put("storeId", storeId);
        }

        engineTypeQuery.put("appName", SaContext.getAppName());

        // lowMemory and hornEnv are added only when their condition holds; otherwise the key is
        // absent rather than false.
        if (LowDeviceUtil.isLowDevice()) {
            engineTypeQuery.put("lowMemory", "true");
        }
        // Reads a locally stored boolean that defaults to false.
        if (BundlePlatform.getService(WeaklyConfigService.class).getBoolean("horn_debug_use_beta", false)) {
            engineTypeQuery.put("hornEnv", "test");
        }
        return engineTypeQuery;
    }
}
