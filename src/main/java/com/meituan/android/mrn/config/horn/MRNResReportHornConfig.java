/*
 * Registers six settings about resource reporting and bundle cleanup under HORN_CONFIG_NAME and
 * exposes one getter per key, each reading MRNFeatureConfigManager.instance afresh with no
 * caching. The constructor runs once, when INSTANCE is created at class load, and picks the
 * registration path for each key from isHornOptimizeEnabled. That switch must therefore already
 * hold its final value by then. Every getter casts to a primitive, so each stored value must be
 * non-null.
 */
package com.meituan.android.mrn.config.horn;

import com.meituan.android.mrn.config.MRNCommonConfig;
import com.meituan.android.mrn.config.MRNFeatureConfigManager;
import com.meituan.android.mrn.utils.config.ConfigManager;
import com.meituan.android.mrn.utils.config.ConfigOptions;

import java.lang.reflect.Type;

public class MRNResReportHornConfig {
    private static final String HORN_CONFIG_NAME = "mrn_res_report_android";
    private static final String KEY_ENABLE_RES_REPORT = "enableResReport";
    private static final String KEY_ENABLE_DOWNLOAD_RES_CIP_STORAGE_REPORT = "enableDownloadResCIPStorageReport";
    private static final String KEY_ENABLE_PACKAGE_FETCH = "enablePackageFetch";
    private static final String KEY_ENABLE_LRU_BUNDLE_CLEAN = "enableLRUBundleClean";
    private static final String KEY_CLEAN_BUNDLE_LRU_MAX_SIZE = "cleanBundleLRUMaxSizeLRU";
    private static final String KEY_ENABLE_SAME_NAME_BUNDLE_CLEAN = "enableSameNameBundleClean";
    public static MRNResReportHornConfig INSTANCE = new MRNResReportHornConfig();

    private MRNResReportHornConfig() {
        register(KEY_ENABLE_RES_REPORT, boolean.class, true, "允许MRN资源上报");
        register(KEY_ENABLE_DOWNLOAD_RES_CIP_STORAGE_REPORT, boolean.class, true, "允许MRN下载包上报到CIPStorage");
        register(KEY_ENABLE_PACKAGE_FETCH, boolean.class, true, "允许MRN PackageFetch资源上报");
        register(KEY_ENABLE_LRU_BUNDLE_CLEAN, boolean.class, false, "是否开启LRU清包策略");
        // The only long-typed key; the default is written as -1L so that it is boxed as a Long,
        // matching long.class and the long cast in getCleanBundleLRUMaxSize.
        register(KEY_CLEAN_BUNDLE_LRU_MAX_SIZE, long.class, -1L, "清理策略包大小阈值Byte");
        register(KEY_ENABLE_SAME_NAME_BUNDLE_CLEAN, boolean.class, false, "是否开启同名包清理策略");
    }

    private ConfigOptions buildOptions() {
        ConfigOptions options = ConfigManager.createOptions();
        // Always sets enabled to false, but these options reach the manager only on the
        // optimisation path in register.
        options.enabled = false;
        return options;
    }

    private void register(String key, Type type, Object defaultValue, String description) {
        // When the optimisation switch is off, keys go through registerConfig with no
        // ConfigOptions at all, not with options left at their createOptions values.
        if (MRNCommonConfig.getInstance().isHornOptimizeEnabled()) {
            MRNFeatureConfigManager.registerConfigWithOptions(key, type, defaultValue, HORN_CONFIG_NAME, description, buildOptions());
        } else {
            MRNFeatureConfigManager.registerConfig(key, type, defaultValue, HORN_CONFIG_NAME, description);
        }
    }

    public boolean isSameNameBundleCleanEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.get(KEY_ENABLE_SAME_NAME_BUNDLE_CLEAN);
    }

    public boolean isDownloadResCIPStorageReportEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.get(KEY_ENABLE_DOWNLOAD_RES_CIP_STORAGE_REPORT);
    }

    public boolean isLRUBundleCleanEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.get(KEY_ENABLE_LRU_BUNDLE_CLEAN);
    }

    public boolean isPackageFetchEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.get(KEY_ENABLE_PACKAGE_FETCH);
    }

    public boolean isResReportEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.get(KEY_ENABLE_RES_REPORT);
    }

    public long getCleanBundleLRUMaxSize() {
        // Casting Object to long works only when the value is a Long, so an Integer stored under
        // this key would throw ClassCastException.
        return (long) MRNFeatureConfigManager.instance.get(KEY_CLEAN_BUNDLE_LRU_MAX_SIZE);
    }
}
