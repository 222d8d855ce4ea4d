/*
 * Adds the current tenant ID, store ID and user ID, read from the account service, to a business
 * log, and returns the same log for chaining.
 */
package com.sankuai.saas.biz.account.trantor.utils;

import com.sankuai.saas.biz.account.trantor.TrantorAccountService;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.log.IBusinessLog;
import com.sankuai.saas.framework.BundlePlatform;

public class BusinessLogUtils
{
    public static IBusinessLog addBusinessContext(final IBusinessLog log) {
        final AccountService service = BundlePlatform.getService(TrantorAccountService.class);
        // Null store and tenant IDs become empty strings, while the user ID is converted with
        // String.valueOf.
        final String shopId = StringUtils.nullToEmpty(service.getStoreId());
        final String tenantId = StringUtils.nullToEmpty(service.getTenantId());
        final String userId = String.valueOf(service.getUserId());
        log.addExtra("tenant_id", tenantId);
        log.addExtra("store_id", shopId);
        log.addExtra("account", userId);
        return log;
    }
}
