/*
 * Registers a single boolean reporting switch, default true, under HORN_CONFIG_NAME and reads it
 * back through MRNFeatureConfigManager.instance on each call. The constructor builds one
 * ConfigOptions and passes it to register explicitly, so any further keys registered there would
 * share the same options object.
 */
package com.meituan.android.mrn.config.horn;

import com.meituan.android.mrn.config.MRNCommonConfig;
import com.meituan.android.mrn.config.MRNFeatureConfigManager;
import com.meituan.android.mrn.utils.config.ConfigManager;
import com.meituan.android.mrn.utils.config.ConfigOptions;

import java.lang.reflect.Type;

public class MRNScrollViewHornConfig {

    private static final String HORN_CONFIG_NAME = "mrn_flatlist_report_config_android";
    private static final String KEY_SHOULD_REPORT = "should_report";
    public static MRNScrollViewHornConfig INSTANCE = new MRNScrollViewHornConfig();

    private MRNScrollViewHornConfig() {
        ConfigOptions options = buildOptions();
        register(KEY_SHOULD_REPORT, boolean.class, true, "是否采集数据上报", options);
    }

    private ConfigOptions buildOptions() {
        ConfigOptions options = ConfigManager.createOptions();
        // enabled is set to false only when the optimisation switch is on at construction;
        // otherwise the value from createOptions stands.
        if (MRNCommonConfig.getInstance().isHornOptimizeEnabled()) {
            options.enabled = false;
        }
        return options;
    }

    private void register(String key, Type type, Object defaultValue, String description, ConfigOptions options) {
        MRNFeatureConfigManager.registerConfigWithOptions(key, type, defaultValue, HORN_CONFIG_NAME, description, options);
    }

    public boolean isShouldReport() {
        // The cast unboxes, so the stored value must be non-null.
        return (boolean) MRNFeatureConfigManager.instance.get(KEY_SHOULD_REPORT);
    }

}
