/*
 * Registers nine settings that decide when pages move to a standard container and which container
 * features are allowed, all under HORN_CONFIG_NAME. The master switch, the all-pages flag and the
 * uri and page lists are cached in this singleton on first read, so later config changes do not
 * reach them. The five feature flags are read from MRNFeatureConfigManager.instance on every call.
 * Registration happens once, in the constructor run when INSTANCE is built at class load, and must
 * come before these reads.
 */
package com.meituan.android.mrn.config.horn;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.meituan.android.mrn.config.MRNCommonConfig;
import com.meituan.android.mrn.config.MRNFeatureConfigManager;
import com.meituan.android.mrn.utils.config.ConfigManager;
import com.meituan.android.mrn.utils.config.ConfigOptions;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class MRNStandardContainerHornConfig {
    public static final String HORN_CONFIG_NAME = "mrn_standard_container_android";
    public static final String KEY_ENABLE_CUSTOM_ERROR_VIEW = "enableCustomErrorView";
    public static final String KEY_ENABLE_CUSTOM_SCREEN_ORIENTATION = "enableCustomScreenOrientation";
    private static final String KEY_ENABLE_CUSTOM_BG_COLOR = "enableCustomBgColor";
    private static final String KEY_ENABLE_ADAPT_LOADING_COLOR = "enableAdaptLoadingColor";
    private static final String KEY_ENABLE_CHECK_LOGIN_WHEN_JUMP = "enableCheckLoginWhenJumpToMRNSTContainer";
    private static final String KEY_ENABLE_STANDARD_CONTAINER = "enableStandardContainer";
    private static final String KEY_ALL_PAGES_OPEN = "standardContainerAllPagesOpen";
    private static final String KEY_URI_LIST = "standardContainerUriList";
    private static final String KEY_PAGE_LIST = "standardContainerPageList";
    public static MRNStandardContainerHornConfig INSTANCE = new MRNStandardContainerHornConfig();
    // Values below are cached on first read
    private Boolean enabled;
    private Boolean allPagesOpen;
    private List<String> uriList;
    private List<String> pageList;

    private MRNStandardContainerHornConfig() {
        // The first four keys registered are the ones backed by cached fields; the remaining five
        // are feature flags read without caching.
        register(KEY_ENABLE_STANDARD_CONTAINER, boolean.class, false, "标准容器切换总开关");
        register(KEY_ALL_PAGES_OPEN, boolean.class, false, "是否拦截uri对应的所有容器页面均默认切换标准容器，忽略pageList判断");
        register(KEY_URI_LIST, new TypeToken<List<String>>() {}.getType(), Collections.emptyList(), "需要拦截的页面uri列表");
        register(KEY_PAGE_LIST, new TypeToken<List<String>>() {}.getType(), Collections.emptyList(), "当前开启标准容器的页面列表,配置格式为${bundleName}#${componentName}");
        register(KEY_ENABLE_CUSTOM_ERROR_VIEW, boolean.class, true, "是否允许App自定义errorView");
        register(KEY_ENABLE_CUSTOM_SCREEN_ORIENTATION, boolean.class, true, "允许设置屏幕方向");
        register(KEY_ENABLE_CUSTOM_BG_COLOR, boolean.class, false, "允许自定义设置容器背景色");
        register(KEY_ENABLE_ADAPT_LOADING_COLOR, boolean.class, false, "允许自适应loading背景色");
        register(KEY_ENABLE_CHECK_LOGIN_WHEN_JUMP, boolean.class, true, "是否允许跳转到MRN标准容器页面前进行登录检测");
    }

    private ConfigOptions buildOptions() {
        ConfigOptions options = ConfigManager.createOptions();
        // Each register call gets its own options; enabled is set to false only while the
        // optimisation switch is on at construction.
        if (MRNCommonConfig.getInstance().isHornOptimizeEnabled()) {
            options.enabled = false;
        }
        return options;
    }

    public boolean isAllPagesOpen() {

        // A null result leaves the field null, so the next call fetches again; a non-null value is
        // kept for the life of the singleton. The unboxing on return needs a non-null value.
        if (this.allPagesOpen == null) {
            this.allPagesOpen = (Boolean) MRNFeatureConfigManager.instance.get(KEY_ALL_PAGES_OPEN);
        }
        return allPagesOpen;
    }

    public boolean isEnabled() {
        if (this.enabled == null) {
            this.enabled = (Boolean) MRNFeatureConfigManager.instance.get(KEY_ENABLE_STANDARD_CONTAINER);
        }
        return enabled;
    }

    public boolean isPageInStandardList(String componentName) {
        // Unlike the Boolean fields, a null list does not fail the call: the field stays null, the
        // method returns false, and a later call tries the fetch again.
        if (this.pageList == null) {
            this.pageList = (List<String>) MRNFeatureConfigManager.instance.get(KEY_PAGE_LIST);
        }

        if (this.pageList == null) {
            return false;
        }

        // Matching is exact string equality against list entries; the registered description gives
        // entries as bundleName#componentName, so the argument must already be in that joined form
        // to match. Null or empty input gives false before the list is searched.
        return !TextUtils.isEmpty(componentName) && this.pageList.contains(componentName);
    }

    public boolean isUriInStandardList(String uri) {

        if (this.uriList == null) {
            this.uriList = (List<String>) MRNFeatureConfigManager.instance.get(KEY_URI_LIST);
        }
        if (this.uriList == null) {
            return false;
        }

        // Example: with a list holding one uri, passing that exact string returns true, while a
        // uri that differs only by a query string or a trailing slash does not match.
        return !TextUtils.isEmpty(uri) && this.uriList.contains(uri);
    }

    private void register(String key, Type type, Object defaultValue, String description) {
        MRNFeatureConfigManager.registerConfigWithOptions(key, type, defaultValue, HORN_CONFIG_NAME, description, buildOptions());
    }

    public boolean isAdaptLoadingColorEnabled() {
        // This getter and the other feature-flag getters unbox directly, so each needs a non-null
        // stored value.
        return (boolean) MRNFeatureConfigManager.instance.get(KEY_ENABLE_ADAPT_LOADING_COLOR);
    }

    public boolean isCheckLoginWhenJumpEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.get(KEY_ENABLE_CHECK_LOGIN_WHEN_JUMP);
    }

    public boolean isCustomBgColorEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.get(KEY_ENABLE_CUSTOM_BG_COLOR);
    }

    public boolean isCustomErrorViewEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.get(KEY_ENABLE_CUSTOM_ERROR_VIEW);
    }

    public boolean isCustomScreenOrientationEnabled() {
        return (boolean) MRNFeatureConfigManager.instance.get(KEY_ENABLE_CUSTOM_SCREEN_ORIENTATION);
    }
}
