/*
 * Declares the MRN-to-MSI bridge migration settings and reads them back. When the class is first
 * loaded, the eagerly built singleton registers six keys with defaults under one category in
 * MRNFeatureConfigManager. Its getters then read the current values from
 * MRNFeatureConfigManager.instance and cast them to Boolean or List<String>. Registration happens
 * before any getter on the instance can run.
 */
package com.meituan.android.mrn.config;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

/**
 * MRN桥迁移MSI的配置类
 */
public class MRN2MSIConfig {
    private static final String CATEGORY = "mrn_to_msi_android";
    public static final String BRIDGE_TO_MSI_SWITCH_KEY = "MRN2MSI.mrnBridgeToMsiSwitch";
    public static final String BRIDGE_API_WHITE_LIST_KEY = "MRN2MSI.mrnBridgeToMsiApiWhiteList";
    public static final String BRIDGE_BUNDLE_WHITE_LIST_KEY = "MRN2MSI.mrnBridgeToMsiBundleWhiteList";
    public static final String TEXT_INPUT_ON_PRESS_SWITCH_KEY = "MRN2MSI.mrnTextInputOnPressEventSwitch";
    public static final String DISPATCH_UI_CMD_ENABLE_KEY = "MRN2MSI.msiBridgeDispatchUICmdEnable";
    public static final String DISPATCH_UI_CMD_FALLBACK_KEY = "MRN2MSI.msiBridgeDispatchUICmdFallback";

    /**
     * Built when the class initializes, so touching the class at all registers the keys.
     */
    private static MRN2MSIConfig instance = new MRN2MSIConfig();

    private MRN2MSIConfig() {
        // Boolean.TYPE and boolean.class are the same primitive class, so every switch is
        // registered with one type.
        registerConfig(BRIDGE_TO_MSI_SWITCH_KEY, Boolean.TYPE, false, "MRN桥迁移MSI的总控开关");
        // The anonymous TypeToken keeps the generic List<String> type, which a plain Class cannot
        // express.
        registerConfig(BRIDGE_API_WHITE_LIST_KEY, new TypeToken<List<String>>() {}.getType(), Collections.emptyList(), "MRN桥迁移MSI的API白名单");
        registerConfig(BRIDGE_BUNDLE_WHITE_LIST_KEY, new TypeToken<List<String>>() {}.getType(), Collections.emptyList(), "MRN桥迁移MSI的Bundle白名单");
        registerConfig(TEXT_INPUT_ON_PRESS_SWITCH_KEY, Boolean.TYPE, Boolean.FALSE, "是否执行MRN TextInput组件onPress事件回调");
        registerConfig(DISPATCH_UI_CMD_ENABLE_KEY, boolean.class, false, "MSIBridge是否发UI指令");
        registerConfig(DISPATCH_UI_CMD_FALLBACK_KEY, boolean.class, false, "MSIBridge的invokeForComponent方法中是否将组件API操作放入UI队列中");
    }

    @SuppressWarnings("unchecked")
    public boolean isInApiWhiteList(String apiName) {
        // Matching is exact: with list ["a"], "a" passes while an empty name, a null list or an
        // empty list gives false.
        List<String> apiWhiteList = (List<String>) MRNFeatureConfigManager.instance.getValue(BRIDGE_API_WHITE_LIST_KEY);
        return !TextUtils.isEmpty(apiName) && apiWhiteList != null && !apiWhiteList.isEmpty() && apiWhiteList.contains(apiName);
    }

    @SuppressWarnings("unchecked")
    public boolean isInBundleWhiteList(String bundleName) {
        List<String> bundleWhiteList = (List<String>) MRNFeatureConfigManager.instance.getValue(BRIDGE_BUNDLE_WHITE_LIST_KEY);
        //白名单包含__ALL__关键字时会对所有业务生效
        if (bundleWhiteList != null && bundleWhiteList.size() == 1 && bundleWhiteList.contains("__ALL__")) {
            return true;
        }
        return !TextUtils.isEmpty(bundleName) && bundleWhiteList != null && !bundleWhiteList.isEmpty() && bundleWhiteList.contains(bundleName);
    }

    public static MRN2MSIConfig getInstance() {
        return instance;
    }

    private void registerConfig(String key, Type type, Object defaultValue, String description) {
        // Every key goes under the same CATEGORY.
        MRNFeatureConfigManager.registerConfig(key, type, defaultValue, CATEGORY, description);
    }

    /**
     * Replaces the object later getInstance calls return; the keys stay registered regardless.
     */
    public static void setInstance(MRN2MSIConfig instance) {
        MRN2MSIConfig.instance = instance;
    }

    public boolean isBridgeToMsiEnabled() {
        // Each boolean getter unboxes the stored Boolean, which is false until a config value
        // changes it.
        return (Boolean) MRNFeatureConfigManager.instance.getValue(BRIDGE_TO_MSI_SWITCH_KEY);
    }

    public boolean isDispatchUICmdEnabled() {
        return (Boolean) MRNFeatureConfigManager.instance.getValue(DISPATCH_UI_CMD_ENABLE_KEY);
    }

    public boolean isDispatchUICmdFallback() {
        return (Boolean) MRNFeatureConfigManager.instance.getValue(DISPATCH_UI_CMD_FALLBACK_KEY);
    }

    public boolean isTextInputOnPressEventEnabled() {
        return (Boolean) MRNFeatureConfigManager.instance.getValue(TEXT_INPUT_ON_PRESS_SWITCH_KEY);
    }
}
