/*
 * Supplies the query parameters MRN attaches to its bundle-update requests. It takes the hook
 * handler's extra query, turns it into a mutable map, and in debug mode may add a swim-key
 * parameter from weak config. A single instance is shared through a lazy holder.
 */
package com.sankuai.saas.foundation.mrn.internal;

import android.text.TextUtils;

import com.meituan.android.mrn.config.IMRNUpdateProvider;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.foundation.mrn.compat.IMRNHookHandler;
import com.sankuai.saas.foundation.mrn.util.Constants;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.Map;

public final class MRNUpdateProvider implements IMRNUpdateProvider {

    private static class InnerHolder {
        private static final IMRNUpdateProvider INSTANCE = new MRNUpdateProvider();
    }

    public static IMRNUpdateProvider getInstance() {
        return InnerHolder.INSTANCE;
    }

    private MRNUpdateProvider() {
    }

    /**
     * Writes into and returns the same map it receives. The key is added only when all three hold:
     * debug mode is on, the debug_use_mrn_swim_key flag is true, and a non-empty
     * debug_mrn_swim_key value is stored.
     */
    private Map<String, String> injectDebugQueryMap(Map<String, String> queryMap) {
        if (SaContext.isDebugMode()) {
            final WeaklyConfigService weaklyConfigService = BundlePlatform.getService(WeaklyConfigService.class);
            final boolean useMRNSwimKey = weaklyConfigService.getBoolean("debug_use_mrn_swim_key", false);
            final String mrnSwimKey = weaklyConfigService.getString("debug_mrn_swim_key", null);
            if (useMRNSwimKey && !TextUtils.isEmpty(mrnSwimKey)) {
                // 如果设置了mrn swim key，加入debug_mrn_swim_key参数
                queryMap.put("debug_mrn_swim_key", mrnSwimKey);
            }
        }
        return queryMap;
    }

    @Override
    public Map<String, String> getQueryMap() {
        final IMRNHookHandler hookHandler = Constants.HOOK_HANDLER;
        // With no hook handler installed, null is passed on to toMutableMap rather than the
        // handler's map.
        final Map<String, String> extQueryMap = hookHandler == null ? null : hookHandler.getExtQuery();
        return injectDebugQueryMap(CollectionUtils.toMutableMap(extQueryMap));
    }
}
