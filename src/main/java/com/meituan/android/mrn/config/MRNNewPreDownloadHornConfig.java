/*
 * Registers three pre-download transfer settings under one config name and answers membership
 * questions about them. The settings are a master switch, a gray-release white list and a full
 * port list of bundle names. Values are read through MRNFeatureConfigManager.instance, and the
 * eager singleton's constructor registers the keys before getInstance can return. isPortOnlyBundle
 * combines the checks to pick bundles in the port list but not in the white list.
 */
package com.meituan.android.mrn.config;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.meituan.android.mrn.utils.config.ConfigManager;
import com.meituan.android.mrn.utils.config.ConfigOptions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MRNNewPreDownloadHornConfig {
    private static MRNNewPreDownloadHornConfig instance = new MRNNewPreDownloadHornConfig();

    private static final String configName = "mrn_preDownload_config_android";
    public static final String KEY_ENABLE_TRANSFER = "enablePreDownloadTransfer";
    public static final String KEY_WHITE_BUNDLE_LIST = "whiteBundleList";
    private static final String KEY_PORT_BUNDLE_LIST = "portBundleList";


    private MRNNewPreDownloadHornConfig() {
        // The switch defaults to false and both lists default to empty, all registered under
        // configName.
        registerConfig(KEY_ENABLE_TRANSFER, boolean.class, false, "预下载迁移总开关");
        registerConfig(KEY_WHITE_BUNDLE_LIST, new TypeToken<List<String>>() {
        }.getType(), Collections.emptyList(), "业务native预下载迁移bundle灰度白名单");
        registerConfig(KEY_PORT_BUNDLE_LIST, new TypeToken<List<String>>() {
        }.getType(), Collections.emptyList(), "业务native预下载迁移全量名单");
    }

    /**
     * Each key gets fresh default options with the enabled option turned off.
     */
    private ConfigOptions createOptions() {
        ConfigOptions options = ConfigManager.defaultOptions();
        options.enabled = false;
        return options;
    }


    /**
     * False when the switch is off, the name is empty, or the list is null or empty.
     */
    public boolean isInWhiteList(String bundleName) {
        if (!isEnabled()) {
            return false;
        }
        if (TextUtils.isEmpty(bundleName)) {
            return false;
        }
        List<String> whiteList = (List<String>) MRNFeatureConfigManager.instance.getValue(KEY_WHITE_BUNDLE_LIST);
        if (whiteList == null || whiteList.isEmpty()) {
            return false;
        }
        return whiteList.contains(bundleName);
    }

    /**
     * Not gated by the switch. A null value becomes a new empty list; otherwise the configured
     * list itself is returned.
     */
    public List<String> getPortBundleList() {
        List<String> portList = (List<String>) MRNFeatureConfigManager.instance.getValue(KEY_PORT_BUNDLE_LIST);
        if (portList == null) {
            return new ArrayList<>();
        }
        return portList;
    }

    public boolean isInPortList(String bundleName) {
        if (!isEnabled()) {
            return false;
        }
        if (TextUtils.isEmpty(bundleName)) {
            return false;
        }
        List<String> portList = (List<String>) MRNFeatureConfigManager.instance.getValue(KEY_PORT_BUNDLE_LIST);
        
        if (portList == null || portList.isEmpty()) {
            return false;
        }
        
        return portList.contains(bundleName);
    }

    /**
     * The same lookup as isInWhiteList, but it ignores the master switch.
     */
    public boolean isInWhiteBundleList(String bundleName) {
        if (TextUtils.isEmpty(bundleName)) {
            return false;
        }
        List<String> whiteList = (List<String>) MRNFeatureConfigManager.instance.getValue(KEY_WHITE_BUNDLE_LIST);
        if (whiteList == null || whiteList.isEmpty()) {
            return false;
        }
        return whiteList.contains(bundleName);
    }


    public static MRNNewPreDownloadHornConfig getInstance() {
        return instance;
    }

    private void registerConfig(String key, Type type, Object defValue, String desc) {
        MRNFeatureConfigManager.registerConfigWithOptions(key, type, defValue, configName, desc, createOptions());
    }

    /**
     * The stored value is cast to Boolean and unboxed.
     */
    public boolean isEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.getValue(KEY_ENABLE_TRANSFER);
    }

    /**
     * Example: with the switch on, bundle "b" in the port list and absent from the white list
     * gives true, and in both lists gives false. With the switch off the result is false because
     * isInPortList fails first.
     */
    public boolean isPortOnlyBundle(String bundleName) {
        boolean inPort = isInPortList(bundleName);
        if (inPort) {
            boolean inWhite = isInWhiteBundleList(bundleName);
            return !inWhite;
        }
        return false;
    }
}
