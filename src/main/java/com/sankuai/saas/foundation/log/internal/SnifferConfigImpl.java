/*
 * Supplies Sniffer with the APK hash, which is empty in beta builds and otherwise taken from
 * AppEventService, and with the AccountService user id as text.
 */
package com.sankuai.saas.foundation.log.internal;

import com.meituan.android.common.sniffer.SnifferConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.framework.BundlePlatform;

public class SnifferConfigImpl extends SnifferConfig {

    @Override
    public String getApkHash() {
        // The beta check comes first, so AppEventService is not looked up in beta builds.
        if (SaContext.isBeta()) {
            return "";
        }
        return BundlePlatform.getService(AppEventService.class).getApkHash();
    }

    @Override
    public String getUserId() {
        return String.valueOf(BundlePlatform.getService(AccountService.class).getUserId());
    }
}
