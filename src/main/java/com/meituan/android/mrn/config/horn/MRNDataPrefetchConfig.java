/*
 * Holds per-app data prefetch settings read from Horn and answers prefetch questions from them.
 * The constructor builds the key from the prefix plus the app name. It fills configData from
 * Horn's local cache through accessCache, then registers the same callback for later changes, so
 * each accepted update replaces configData with a freshly parsed ConfigData. Two query methods
 * copy their answer into a cache on first call and keep it from then on; the others read
 * configData each time.
 */
package com.meituan.android.mrn.config.horn;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.facebook.common.logging.FLog;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.utils.ConversionUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MRNDataPrefetchConfig {
    // hornKey前缀
    private static final String hornKeyPrefix = "mrn_data_prefetch_config_android_";
    private static final String logTag = "MRNDataPrefetchConfig";
    public static MRNDataPrefetchConfig instance = new MRNDataPrefetchConfig();
    // 解析后的配置数据，Horn回调时会自动更新。
    protected ConfigData configData;
    // 缓存部分计算结果
    private Boolean prefetchEnabledCache;
    private Map<String, List<String>> componentCache;

    private MRNDataPrefetchConfig() {
        // hornKey会带上appName后缀进行区分
        String hornKey = hornKeyPrefix + AppProvider.getInstance().getAppName();
        HornCallback hornCallback = new HornCallback() {
            @Override
            public void onChanged(boolean mustOpen, String data) {
                // Only data flagged mustOpen and non-empty is parsed; anything else, or a parse
                // failure (which is logged), leaves the previous configData in place.
                if (mustOpen && !TextUtils.isEmpty(data)) {
                    try {
                        configData = ConversionUtil.getGson().fromJson(data, ConfigData.class);
                    } catch (Throwable throwable) {
                        FLog.v(logTag, String.format("Failed to parse horn data with key %s", hornKeyPrefix), throwable);
                    }
                }
            }
        };
        // 立即同步设置数据，这样就可以直接使用Horn的本地缓存。
        Horn.accessCache(hornKey, hornCallback);
        // 异步监听
        Horn.register(hornKey, hornCallback);
    }

    public void release() {
    }

    public boolean isPrefetchEnabled() {
        // Computed once, so later Horn updates to configData do not change the answer; with no
        // config it is false.
        if (prefetchEnabledCache == null) {
            prefetchEnabledCache = configData != null ? configData.enablePrefetch : false;
        }
        return prefetchEnabledCache;
    }

    public boolean isImagePrefetchEnabled(String moduleName) {
        if (configData == null) {
            return true;
        }
        // Example: with image prefetch on and blacklist ["a"], module "a" gives false, "b" gives
        // true, and an empty module name gives true.
        return configData.enableImagePrefetch && (configData.imageBlackBundleList == null || TextUtils.isEmpty(moduleName) || !configData.imageBlackBundleList.contains(moduleName));
    }

    public boolean isDataPrefetchComponentEnabled(String appName, String moduleName) {
        // 获取缓存
        if (componentCache == null) {
            // Captured once, like the enabled flag; missing config yields an empty map, so every
            // lookup then returns false.
            componentCache = (configData == null || configData.enableDataPrefetchComponentMap == null)
                    ? Collections.EMPTY_MAP : configData.enableDataPrefetchComponentMap;
        }
        if (componentCache == null || TextUtils.isEmpty(appName) || TextUtils.isEmpty(moduleName)) {
            return false;
        }
        if (!componentCache.containsKey(appName)) {
            return false;
        }
        // Example: map {"app": ["m"]} gives true only for app "app" with module "m".
        return componentCache.get(appName).contains(moduleName);
    }

    public int getDataPrefetchSampleRate() {
        // 默认采样率
        final int DEFAULT_DATA_PREFETCH_SAMPLE_RATE = 10;
        // Zero, negative or absent rates fall back to 10.
        if (configData != null && configData.dataPrefetchSampleRate > 0) {
            return configData.dataPrefetchSampleRate;
        }
        return DEFAULT_DATA_PREFETCH_SAMPLE_RATE;
    }

    @Keep
    static class ConfigData {
        boolean enablePrefetch = false;
        boolean enableImagePrefetch = true;
        int dataPrefetchSampleRate;
        List<String> imageBlackBundleList;
        Map<String, List<String>> enableDataPrefetchComponentMap;
    }

}
