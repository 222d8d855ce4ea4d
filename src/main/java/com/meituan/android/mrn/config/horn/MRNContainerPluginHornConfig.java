/*
 * Registers the container plugin master switch under its Horn key with default true when the
 * singleton is built, and reads it back from the shared feature config manager.
 */
package com.meituan.android.mrn.config.horn;

import com.meituan.android.mrn.config.MRNFeatureConfigManager;

import java.lang.reflect.Type;

public class MRNContainerPluginHornConfig {
    private static final String hornKey = "mrn-container-plugin-switch_android";
    private static final String enableKey = "enable";
    public static MRNContainerPluginHornConfig instance = new MRNContainerPluginHornConfig();

    private void registerConfig(String key, Type type, Object defaultValue,
                                String description) {
        MRNFeatureConfigManager.registerConfig(key, type, defaultValue, hornKey, description);
    }

    private MRNContainerPluginHornConfig() {
        registerConfig(enableKey, boolean.class, true, "容器标准化总开关");

    }

    /**
     * The cast expects the boolean type that the constructor registers for this key.
     */
    public boolean isEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.getValue(enableKey);
    }
}
