/*
 * Registers enableTouchThrough, default true, under mrn_transparent_container_android when the
 * static field is initialized. The getter reads it back through the feature config manager.
 * Options follow the same horn-optimization rule as the other engine configs.
 */
package com.meituan.android.mrn.config.horn;

import com.meituan.android.mrn.config.MRNCommonConfig;
import com.meituan.android.mrn.config.MRNFeatureConfigManager;
import com.meituan.android.mrn.utils.config.ConfigManager;
import com.meituan.android.mrn.utils.config.ConfigOptions;

/**
 * Switches of the transparent container: whether touches may pass through a transparent page to
 * the screen below it.
 */
public class MRNTransparentContainerHornConfig {

    private static final String HORN_CONFIG_NAME = "mrn_transparent_container_android";
    private static final String KEY_ENABLE_TOUCH_THROUGH = "enableTouchThrough";
    /**
     * The field is lower-case, unlike the INSTANCE fields elsewhere. Creating it runs the
     * registration, so the getter must be reached through this field.
     */
    public static MRNTransparentContainerHornConfig instance = new MRNTransparentContainerHornConfig();

    private MRNTransparentContainerHornConfig() {
        ConfigOptions options = ConfigManager.createOptions();
        if (MRNCommonConfig.getInstance().isHornOptimizeEnabled()) {
            options.enabled = false;
        }
        MRNFeatureConfigManager.registerConfigWithOptions(KEY_ENABLE_TOUCH_THROUGH, boolean.class, true,
                HORN_CONFIG_NAME, "透明容器是否允许事件穿透", options);
    }

    public boolean isTouchThroughEnabled() {
        return (Boolean) MRNFeatureConfigManager.instance.get(KEY_ENABLE_TOUCH_THROUGH);
    }
}
