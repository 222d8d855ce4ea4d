/*
 * Supplies Statistics with the uuid and the user id as text through a lazily created singleton. It
 * returns null from getCh, getLat, getLng and getLch.
 */
package com.sankuai.saas.foundation.log.internal;

import com.meituan.android.common.statistics.Interface.AbsEnvironment;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.framework.BundlePlatform;

public final class StatisticsEnvironment extends AbsEnvironment {

    private static class InnerHolder {
        private static final StatisticsEnvironment INSTANCE = new StatisticsEnvironment();
    }

    public static AbsEnvironment getInstance() {
        return InnerHolder.INSTANCE;
    }

    @Override
    public String getUUID() {
        return SaContext.getUuidAndReportIfEmpty();
    }

    @Override
    public String getUid() {
        // Appending "" turns the user id into text, the same result String.valueOf gives in the
        // other config classes.
        return BundlePlatform.getService(AccountService.class).getUserId() + "";
    }

    @Override
    public String getCh() {
        return null;
    }

    @Override
    public String getLat() {
        return null;
    }

    @Override
    public String getLng() {
        return null;
    }

    @Override
    public String getLch() {
        return null;
    }

}
