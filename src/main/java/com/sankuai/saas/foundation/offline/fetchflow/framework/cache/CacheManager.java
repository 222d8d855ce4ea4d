/*
 * Stores rule data as strings in the platform's WeaklyConfigService, which is looked up once at
 * construction. The CacheConfig overloads just use the config's key, so string-key calls and
 * config-based calls share one store.
 */
package com.sankuai.saas.foundation.offline.fetchflow.framework.cache;

import com.sankuai.saas.foundation.offline.fetchflow.framework.model.CacheConfig;
import com.sankuai.saas.foundation.offline.fetchflow.framework.util.FetchFlowLogger;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;

public class CacheManager {
    private static final String TAG = "FetchFlow";

    private final WeaklyConfigService cacheService;

    public CacheManager() {
        cacheService = BundlePlatform.getService(WeaklyConfigService.class);
    }

    public String getData(CacheConfig config) {
        return getData(config.getKey());
    }

    public void saveData(CacheConfig config, String data) {
        FetchFlowLogger.reportNormal(TAG, "saveData: " + data);
        String key = config.getKey();
        cacheService.putString(key, data);
    }

    public String getData(String key) {
        // A missing key yields null, which isDataUpdated counts as a change against any new value.
        String data = cacheService.getString(key, null);
        FetchFlowLogger.reportNormal(TAG, "getData: " + data);
        return data;
    }

    public void clearCache(String key) {
        cacheService.remove(key);
    }
}
