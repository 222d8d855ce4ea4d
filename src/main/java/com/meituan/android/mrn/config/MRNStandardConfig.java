/*
 * Registers two feature-config keys and uses them to find a component's replacement name. One key
 * is an on/off switch that defaults to true. The other is a map from old component names to new
 * ones. The switch is checked before the map is read, and a null result means no rename applies.
 * setInstance can swap in a replacement object, and getInstance returns that object from then on.
 */
package com.meituan.android.mrn.config;

import com.facebook.react.common.MapBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class MRNStandardConfig {
    private static MRNStandardConfig instance = new MRNStandardConfig();

    public static MRNStandardConfig getInstance() {
        return instance;
    }

    public static void setInstance(MRNStandardConfig customInstance) {
        instance = customInstance;
    }

    private static final String configName = "mrn_standard_config_android";

    public static final String componentRenameEnableKey = "MRNStandard.componentRenameEnable";
    public static final String componentRenameMapKey = "MRNStandard.componentRenameMap";

    private MRNStandardConfig() {
        registerConfig(componentRenameEnableKey, boolean.class, true, "MRN组件重命名总开关");
        // With the default map in effect, getRenamedComponent("RCTBottomSheetView") returns
        // "MRNBottomSheetView", and a name that is not listed returns null.
        registerConfig(componentRenameMapKey, new TypeToken<Map<String, String>>(){}.getType(), MapBuilder.of(
                "RCTBottomSheetView", "MRNBottomSheetView",
                "MRNLottieAnimationView", "LottieAnimationView"
        ), "MRN组件重命名配置（原组件名:新组件名）");
    }

    public String getRenamedComponent(String oldComponent) {
        // When the switch is off, the method returns null before the map is read, so no name is
        // renamed.
        if (!isComponentRenameEnabled()) {
            return null;
        }

        Map<String, String> map = (Map<String, String>) MRNFeatureConfigManager.instance.getValue(componentRenameMapKey);
        if (map != null) {
            // Map.get returns null for names the map does not contain, which callers treat the
            // same as "renaming disabled".
            return map.get(oldComponent);
        }

        return null;
    }

    public boolean isComponentRenameEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.getValue(componentRenameEnableKey);
    }

    private void registerConfig(String key, Type type, Object defaultValue, String description) {
        MRNFeatureConfigManager.registerConfig(key, type, defaultValue, configName, description);
    }
}
