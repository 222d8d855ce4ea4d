/*
 * Supplies extra query parameters for MRN pages. It reads the tenant id from the account service
 * and a store value taken from the gray strategy when remote gray release is enabled in Horn
 * config, or from the account's store id otherwise. Both go into a new map, with the literal text
 * "null" for anything missing.
 */
package com.sankuai.saas.store.commonapp.bundle.mrn;

import android.text.TextUtils;

import com.sankuai.saas.biz.account.trantor.TrantorAccountService;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.foundation.mrn.compat.IMRNHookHandler;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.store.commonapp.bundle.gray.GrayStrategyManager;
import com.sankuai.saas.store.commonapp.util.HornUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * mrn hook
 */
public final class MRNHookHandler implements IMRNHookHandler {
    private static final String NULL_TEXT = "null";

    @Override
    public Map<String, String> getExtQuery() {
        final TrantorAccountService accountService = BundlePlatform.getService(TrantorAccountService.class);
        final String tenantId = accountService.getTenantId();
        final String stores;
        if (HornUtils.isRemoteGrayReleaseEnabled()) {
            stores = GrayStrategyManager.getInstance().getGrayStrategy();
        } else {
            stores = accountService.getStoreId();
        }

        final Map<String, String> extQuery = new HashMap<>();
        String safeStores = TextUtils.isEmpty(stores) ? NULL_TEXT : stores;
        // A store value listing several ids is not passed on: "12,34" becomes "null", while "12"
        // is kept as is.
        extQuery.put("stores", StringUtils.getOrDefaultIfEmpty(safeStores.contains(",") ? NULL_TEXT : safeStores, NULL_TEXT));
        extQuery.put("tenantId", StringUtils.getOrDefaultIfEmpty(tenantId, NULL_TEXT));
        return extQuery;
    }
}
