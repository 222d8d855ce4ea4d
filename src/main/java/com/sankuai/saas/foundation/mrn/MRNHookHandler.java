/*
 * Builds the extra query map with tenant and store identifiers, reading the tenant from
 * AccountService and the stores from gray flow settings with fallbacks.
 */
package com.sankuai.saas.foundation.mrn;

import android.text.TextUtils;

import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.boot.gray.GrayFlowStrategyFactory;
import com.sankuai.saas.foundation.boot.gray.GrayStrategyManager;
import com.sankuai.saas.foundation.mrn.compat.IMRNHookHandler;
import com.sankuai.saas.foundation.mrn.util.HornUtils;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashMap;
import java.util.Map;

public final class MRNHookHandler implements IMRNHookHandler {

    private static final String FAIL_PROOF_STRING = "null";

    @Override
    public Map<String, String> getExtQuery() {

        AccountService accountService = BundlePlatform.getService(AccountService.class);
        String tenantId = accountService.getTenantId();
        // When the gray strategy gives no stores, the fallbacks run in order. If lite gray flow is
        // on, stores stay unset and the stores key is omitted. Otherwise Horn strategy gray params
        // are used, and failing that the account store id.
        String currentStoreIds = GrayFlowStrategyFactory.getStrategy(GrayStrategyManager.getInstance()).getDivaStoresParam();
        if (TextUtils.isEmpty(currentStoreIds)) {
            if (GrayFlowStrategyFactory.isLitesetGrayFlowEnabled()) {
                currentStoreIds = null;
            } else if (HornUtils.isEnableStrategy()) {
                currentStoreIds = GrayStrategyManager.getInstance().getMRNGrayParams();
            } else {
                currentStoreIds = accountService.getStoreId();
                if (currentStoreIds != null && currentStoreIds.contains(",")) {
                    currentStoreIds = FAIL_PROOF_STRING;
                }
            }
        }

        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(currentStoreIds)) {
            // A comma-separated list is never sent: for example, 101,102 becomes the literal null
            // text, while 101 stays as it is.
            if (currentStoreIds.contains(",")) {
                currentStoreIds = FAIL_PROOF_STRING;
            }
            map.put("stores", StringUtils.getOrDefaultIfEmpty(currentStoreIds, FAIL_PROOF_STRING));
        }
        // tenantId is always present, falling back to the null text when empty.
        map.put("tenantId", StringUtils.getOrDefaultIfEmpty(tenantId, FAIL_PROOF_STRING));

        return map;
    }
}
