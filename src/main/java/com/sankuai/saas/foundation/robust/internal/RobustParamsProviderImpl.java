/*
 * Supplies Robust with this app's identity and report parameters: uuid, user id, channel and
 * version come from app-wide state, and extra report parameters are merged in from the optional
 * hook handler. One lazily created instance also owns the single RobustCallBackImpl that receives
 * Robust's callbacks.
 */
package com.sankuai.saas.foundation.robust.internal;

import android.content.Context;

import com.meituan.robust.RobustCallBack;
import com.meituan.robust.assistant.report.RobustParamsProvider;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.robust.Constants;
import com.sankuai.saas.foundation.robust.compat.IRobustHookHandler;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class RobustParamsProviderImpl extends RobustParamsProvider {
    private final RobustCallBack callBack = new RobustCallBackImpl();

    private RobustParamsProviderImpl() {
    }

    public static RobustParamsProvider getInstance() {
        return InnerHolder.INSTANCE;
    }

    @Override
    protected HashMap<String, String> getOtherParams(HashMap<String, String> map) {
        // Robust's own entries are copied first and win on conflict: map {uuid=a} with hook extras
        // {uuid=b, shop=1} gives {uuid=a, shop=1}.
        HashMap<String, String> result = new HashMap<>(CollectionUtils.emptyMapIfNull(map));
        IRobustHookHandler handler = Constants.HOOK_HANDLER;
        Map<String, String> hookExtraParams = CollectionUtils.emptyMapIfNull(null == handler ? null : handler.getExtraParams());
        Set<String> hookKeySet = hookExtraParams.keySet();
        for (String key : hookKeySet) {
            if (result.containsKey(key)) {
                continue;
            }
            result.put(key, hookExtraParams.get(key));
        }
        return result;
    }

    @Override
    public RobustCallBack getRobustCallBack() {
        return this.callBack;
    }

    @Override
    public String getUUID(Context context) {
        return SaContext.getUuid();
    }

    @Override
    public long getUserID(Context context) {
        // Negative user ids are reported as 0, so -1 becomes 0.
        return Math.max(0L, BundlePlatform.getService(AccountService.class).getUserId());
    }

    @Override
    public String getChannel(Context context) {
        // Constants.ROBUST_CHANNEL is the fallback when the app channel is empty.
        return StringUtils.getOrDefaultIfEmpty(SaContext.getAppChannel(), Constants.ROBUST_CHANNEL);
    }

    @Override
    public String getVersionName(Context context) {
        return SaContext.getEffectiveVersionName();
    }

    private static class InnerHolder {
        /**
         * The instance is built when InnerHolder is first loaded, on the first getInstance call,
         * and class initialization runs that construction only once even across threads.
         */
        private static RobustParamsProvider INSTANCE = new RobustParamsProviderImpl();
    }
}
