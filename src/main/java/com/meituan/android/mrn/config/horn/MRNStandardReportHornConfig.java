/*
 * Registers a master switch for standard-call checking and three whitelists, for modules, bridge
 * APIs and components, under HORN_CONFIG_NAME. It returns them from
 * MRNFeatureConfigManager.instance on every call, without caching. The constructor builds one
 * ConfigOptions object with enabled forced to false and shares it across all four registrations.
 * This happens whatever isHornOptimizeEnabled says, since this class never reads it.
 */
package com.meituan.android.mrn.config.horn;

import com.google.gson.reflect.TypeToken;
import com.meituan.android.mrn.config.MRNFeatureConfigManager;
import com.meituan.android.mrn.utils.config.ConfigManager;
import com.meituan.android.mrn.utils.config.ConfigOptions;

import java.lang.reflect.Type;
import java.util.List;

public class MRNStandardReportHornConfig {

    private static final String HORN_CONFIG_NAME = "mrn_common_standard_report_config_android";
    private static final String KEY_MODULE_WHITELIST = "standardModuleWhitelist";
    private static final String KEY_MODULE_BRIDGE_WHITELIST = "standardModuleBridgeWhitelist";
    private static final String KEY_COMPONENT_WHITELIST = "standardComponentWhitelist";
    private static final String KEY_SHOULD_CHECK_STANDARD_CALL = "shouldCheckStandardCall";
    public static MRNStandardReportHornConfig INSTANCE = new MRNStandardReportHornConfig();

    private MRNStandardReportHornConfig() {
        ConfigOptions options = buildOptions();
        register(KEY_SHOULD_CHECK_STANDARD_CALL, boolean.class, true, "标准化检查总开关", options);
        // The three lists are registered with a null default instead of an empty list, so unlike
        // the lists in the other classes there is no empty fallback; callers should check the
        // returned lists for null.
        register(KEY_MODULE_WHITELIST, new TypeToken<List<String>>() {}.getType(), null, "标准API module列表", options);
        register(KEY_MODULE_BRIDGE_WHITELIST, new TypeToken<List<String>>() {}.getType(), null, "标准API api列表", options);
        register(KEY_COMPONENT_WHITELIST, new TypeToken<List<String>>() {}.getType(), null, "标准API 组件列表", options);
    }

    private ConfigOptions buildOptions() {
        ConfigOptions options = ConfigManager.createOptions();
        options.enabled = false;
        return options;
    }

    private void register(String key, Type type, Object defaultValue, String description, ConfigOptions options) {
        MRNFeatureConfigManager.registerConfigWithOptions(key, type, defaultValue, HORN_CONFIG_NAME, description, options);
    }

    public boolean isStandardCheckEnabled() {
        // Default true; the cast unboxes, so the stored value must be non-null.
        return (boolean) MRNFeatureConfigManager.instance.get(KEY_SHOULD_CHECK_STANDARD_CALL);
    }

    public List<String> getModuleBridgeWhitelist() {
        // The unchecked cast checks only that the value is a List; because of erasure, a wrong
        // element type would surface only when the elements are read.
        return (List<String>) MRNFeatureConfigManager.instance.get(KEY_MODULE_BRIDGE_WHITELIST);
    }

    public List<String> getModuleWhitelist() {
        return (List<String>) MRNFeatureConfigManager.instance.get(KEY_MODULE_WHITELIST);
    }

    public List<String> getComponentWhitelist() {
        return (List<String>) MRNFeatureConfigManager.instance.get(KEY_COMPONENT_WHITELIST);
    }

}
