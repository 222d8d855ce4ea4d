/*
 * Registers six engine switches and numeric settings under the horn config
 * mrn_feature_config_android. Typed getters read each current value back from
 * MRNFeatureConfigManager. Registration happens once, in the constructor, when INSTANCE is
 * initialized. ImageConfig reads the image-shrink and component-horn switches through INSTANCE.
 * When horn optimization is on in MRNCommonConfig, all six keys are registered with options whose
 * enabled flag is false.
 */
package com.meituan.android.mrn.config.horn;

import com.meituan.android.mrn.config.MRNCommonConfig;
import com.meituan.android.mrn.config.MRNFeatureConfigManager;
import com.meituan.android.mrn.utils.config.ConfigManager;
import com.meituan.android.mrn.utils.config.ConfigOptions;

/**
 * Feature switches of the MRN engine, registered when the instance is created.
 */
public class MRNFeatureHornConfig {

    private static final String HORN_CONFIG_NAME = "mrn_feature_config_android";
    private static final String KEY_ENABLE_V8_GC_WHEN_PAGE_EXIT = "enableV8GCWhenPageExit";
    private static final String KEY_ENABLE_IMAGE_SHRINK = "enableImageShrink";
    private static final String KEY_ENABLE_COMPONENT_HORN = "enableComponentHorn";
    private static final String KEY_ENABLE_CREATE_VIEW_LISTENER = "enableCreateViewListener";
    private static final String KEY_EVA_UPDATE_TIME_INTERVAL = "evaUpdateTimeInterval";
    private static final String KEY_CREATE_PREPARE_BRIDGE_DELAY = "createPrepareBridgeDelay";
    /**
     * Built during class initialization. The key strings are compile-time constants, so they are
     * already usable in the constructor.
     */
    public static MRNFeatureHornConfig INSTANCE = new MRNFeatureHornConfig();

    private MRNFeatureHornConfig() {
        // One options object is shared by every registration below, so the enabled choice applies
        // to all six keys alike.
        ConfigOptions options = ConfigManager.createOptions();
        // This runs during class initialization, so MRNCommonConfig must be readable before this
        // class is first used.
        if (MRNCommonConfig.getInstance().isHornOptimizeEnabled()) {
            options.enabled = false;
        }
        MRNFeatureConfigManager.registerConfigWithOptions(KEY_ENABLE_V8_GC_WHEN_PAGE_EXIT, boolean.class, false,
                HORN_CONFIG_NAME, "页面退出时是否触发V8 GC", options);
        MRNFeatureConfigManager.registerConfigWithOptions(KEY_ENABLE_IMAGE_SHRINK, boolean.class, false,
                HORN_CONFIG_NAME, "图片是否按视图尺寸缩小", options);
        MRNFeatureConfigManager.registerConfigWithOptions(KEY_ENABLE_COMPONENT_HORN, boolean.class, true,
                HORN_CONFIG_NAME, "图片组件是否读取远程配置", options);
        MRNFeatureConfigManager.registerConfigWithOptions(KEY_ENABLE_CREATE_VIEW_LISTENER, boolean.class, false,
                HORN_CONFIG_NAME, "是否监听并上报视图创建", options);
        // The default is written 0L so that it matches long.class. getEvaUpdateTimeInterval casts
        // the value to Long, and an Integer 0 would throw ClassCastException there.
        MRNFeatureConfigManager.registerConfigWithOptions(KEY_EVA_UPDATE_TIME_INTERVAL, long.class, 0L,
                HORN_CONFIG_NAME, "包更新检查间隔", options);
        MRNFeatureConfigManager.registerConfigWithOptions(KEY_CREATE_PREPARE_BRIDGE_DELAY, long.class, 0L,
                HORN_CONFIG_NAME, "预创建引擎延迟", options);
    }

    public boolean isEnableV8GCWhenPageExit() {
        // These getters unbox with a cast, so a null value for the key would throw
        // NullPointerException. Each key keeps a non-null default for that reason.
        return (Boolean) MRNFeatureConfigManager.instance.get(KEY_ENABLE_V8_GC_WHEN_PAGE_EXIT);
    }

    public boolean isEnableImageShrink() {
        return (Boolean) MRNFeatureConfigManager.instance.get(KEY_ENABLE_IMAGE_SHRINK);
    }

    public boolean isEnableComponentHorn() {
        return (Boolean) MRNFeatureConfigManager.instance.get(KEY_ENABLE_COMPONENT_HORN);
    }

    public boolean isCreateViewListenerEnabled() {
        return (Boolean) MRNFeatureConfigManager.instance.get(KEY_ENABLE_CREATE_VIEW_LISTENER);
    }

    public long getEvaUpdateTimeInterval() {
        return (Long) MRNFeatureConfigManager.instance.get(KEY_EVA_UPDATE_TIME_INTERVAL);
    }

    public long getCreatePrepareBridgeDelay() {
        return (Long) MRNFeatureConfigManager.instance.get(KEY_CREATE_PREPARE_BRIDGE_DELAY);
    }
}
