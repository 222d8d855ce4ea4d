/*
 * Builds the query parameters sent with each Horn namespace registration: app build and channel
 * values, device identity and hardware figures, the account's tenant and store, and optional
 * flags. HornManager calls it once per namespace, so each call returns a new map built from the
 * current state, with the namespace in its from entry.
 */
package com.sankuai.saas.foundation.horn;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meituan.metrics.util.DeviceUtil;
import com.sankuai.saas.common.util.DeviceUtils;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.account.User;
import com.sankuai.saas.foundation.horn.compat.IHornHookHandler;
import com.sankuai.saas.foundation.mrn.util.LowDeviceUtil;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashMap;
import java.util.Map;

public final class HornHookHandler implements IHornHookHandler {

    @Override
    public Map<String, Object> handleBizTypeQuery(@NonNull String biz) {
        Map<String, Object> params = new HashMap<>();
        params.put("build_type", SaContext.getAppSecret());
        params.put("flavor", SaContext.getAppChannel());
        params.put("device_id", SaContext.getSerialNumber());
        params.put("version_code", SaContext.getEffectiveVersionCode());
        params.put("device_brand", Build.BRAND);
        params.put("device_model", Build.MODEL);
        params.put("os_version", Build.VERSION.SDK_INT);
        params.put("uuid", SaContext.getUuidAndReportIfEmpty());
        params.put("appId", SaContext.getVersionCode());
        // Records which namespace these parameters were built for.
        params.put("from", biz);

        AccountService as = BundlePlatform.getService(AccountService.class);

        // tenant comes from the current user's account info and is skipped when either of them is
        // null; tenantId below comes straight from the account service, so both keys can appear.
        User user = as.getCurrentUser();
        if (user != null && user.accountInfo != null) {
            params.put("tenant", user.accountInfo.tenantId);
        }

        String accountTenantId = as.getTenantId();
        if (!TextUtils.isEmpty(accountTenantId)) {
            params.put("tenantId", accountTenantId);
        }

        // A null or empty tenant id or store id is left out rather than sent as an empty value.
        String storeId = as.getStoreId();
        if (!TextUtils.isEmpty(storeId)) {
            params.put("storeId", storeId);
        }
        params.put("appName", SaContext.getAppKey());

        // 低内存设备额外带上标记
        if (LowDeviceUtil.isLowDevice()) {
            params.put("lowMemory", "true");
        }
        WeaklyConfigService cs = BundlePlatform.getService(WeaklyConfigService.class);
        // When the stored debug switch is on, hornEnv=test is added; otherwise the key is absent.
        boolean isUseBeta = cs.getBoolean(Constants.HORN_DEBUG_KEY, false);
        if (isUseBeta) {
            params.put("hornEnv", "test");
        }

        // The four hardware figures are put in on every call, whatever the other flags are.
        params.put("cpuCoreNumbs", DeviceUtil.getCpuCoreCount());
        params.put("cpuMaxFreq", DeviceUtils.getMaxCpuFreq());
        params.put("cpuMinFreq", DeviceUtils.getMinCpuFreq());
        params.put("RAMInMB", DeviceUtils.getTotalMemoryMb());

        return params;
    }
}
