/*
 * Keeps a singleton holding four remotely configurable settings under the config group
 * HORN_CONFIG_NAME and reads them back through MRNFeatureConfigManager.instance. Creating INSTANCE
 * at class load registers every key with its type and default, so that registration comes before
 * any getter reads a key. The enable flag is cached in this object after its first read. The
 * bundle blacklist, the config blacklist and the sample rate are fetched again on every call.
 */
package com.meituan.android.mrn.config.horn;

import com.google.gson.reflect.TypeToken;
import com.meituan.android.mrn.config.MRNCommonConfig;
import com.meituan.android.mrn.config.MRNFeatureConfigManager;
import com.meituan.android.mrn.utils.config.ConfigManager;
import com.meituan.android.mrn.utils.config.ConfigOptions;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MRNRequestCommonParamConfig {
    public static final String HORN_CONFIG_NAME = "mrn_common_param_config_android";
    public static final String KEY_ENABLE = "RequestCommonParamConfig.enable";
    public static final String KEY_DISABLE_BUNDLE_LIST = "disableBundleList";
    public static final String KEY_DISABLE_CONFIG_LIST = "disableConfigList";
    private static final String KEY_SAMPLE_RATE = "sampleRate";
    /**
     * Built during class initialisation, and its constructor does all the registrations, so the
     * first use of the class triggers them.
     */
    public static MRNRequestCommonParamConfig INSTANCE = new MRNRequestCommonParamConfig();
    // Cached on first read
    private Boolean enabled = null;

    private MRNRequestCommonParamConfig() {
        // Each call builds fresh options, and isHornOptimizeEnabled is read at construction time,
        // so a later change to that switch does not affect keys already registered.
        register(KEY_ENABLE, boolean.class, false, "是否允许添加公参");
        register(KEY_DISABLE_BUNDLE_LIST, new TypeToken<List<String>>() {}.getType(), Collections.emptyList(), "bundle黑名单");
        register(KEY_DISABLE_CONFIG_LIST, new TypeToken<Map<String, List<String>>>() {}.getType(), Collections.emptyMap(), "config黑名单");
        register(KEY_SAMPLE_RATE, int.class, 10, "桥调用客户端上报采样率");
    }

    private ConfigOptions buildOptions() {
        ConfigOptions options = ConfigManager.createOptions();
        // Only forces enabled to true when the optimisation switch is on; otherwise whatever value
        // createOptions gives is kept.
        if (MRNCommonConfig.getInstance().isHornOptimizeEnabled()) {
            options.enabled = true;
        }
        return options;
    }

    public boolean isEnabled() {
        // Once set, the cached flag is never refreshed, so a config update after the first call is
        // not seen here; the unboxing on return needs the stored value to be non-null.
        if (this.enabled == null) {
            this.enabled = (Boolean) MRNFeatureConfigManager.instance.get(KEY_ENABLE);
        }
        return enabled;
    }

    public boolean isBundleDisabled(String bundleName) {
        List<String> disableBundleList = (List<String>) MRNFeatureConfigManager.instance.get(KEY_DISABLE_BUNDLE_LIST);

        // Example: with a list of "a" and "b", passing "b" gives true and "c" gives false; a null
        // or empty list gives false without searching.
        return (disableBundleList != null && !disableBundleList.isEmpty()) && disableBundleList.contains(bundleName);
    }

    public boolean isConfigDisabled(String bundleName, String configName) {
        Map<String, List<String>> disableConfigMap = (Map<String, List<String>>) MRNFeatureConfigManager.instance.get(KEY_DISABLE_CONFIG_LIST);
        boolean hasBlacklist = disableConfigMap != null && disableConfigMap.size() > 0;

        if (!hasBlacklist) return false;

        // The map goes from bundle name to config names: with {"bundleA": ["cfg1"]}, ("bundleA",
        // "cfg1") returns true, while ("bundleB", "cfg1") returns false here at the containsKey
        // check.
        if (!disableConfigMap.containsKey(bundleName)) return false;

        if (disableConfigMap.get(bundleName) == null) return false;

        return disableConfigMap.get(bundleName).contains(configName);
    }

    private void register(String key, Type type, Object defaultValue, String description) {
        MRNFeatureConfigManager.registerConfigWithOptions(key, type, defaultValue, HORN_CONFIG_NAME, description, buildOptions());
    }

    public int getSampleRate() {
        // The cast unboxes, so the stored value must be non-null; the default registered for this
        // key is 10.
        return (int) MRNFeatureConfigManager.instance.get(KEY_SAMPLE_RATE);
    }
}
