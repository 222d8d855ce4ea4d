/*
 * Registers the white-screen check's nine keys in a static initializer and reads them through
 * static getters, so no instance exists. Calling any getter first initializes the class, which
 * registers every key before the read. Each getter casts to a primitive, so each key's registered
 * type and default must match its getter. For example, checkDelay is registered as long with
 * 5000L; casting an Integer to long would throw. skipBundles alone has a null default.
 */
package com.meituan.android.mrn.config.horn;

import com.google.gson.reflect.TypeToken;
import com.meituan.android.mrn.config.MRNFeatureConfigManager;

import java.util.List;

/**
 * The white-screen check's switches under mrn_white_screen_android: whether pages are checked,
 * how long after start, how the screenshot is taken and which results are reported.
 */
public class MRNWhiteScreenHornConfig {
    private static final String HORN_CONFIG_NAME = "mrn_white_screen_android";
    private static final String KEY_ENABLE = "enable";
    private static final String KEY_CHECK_DELAY = "checkDelay";
    private static final String KEY_CHECK_TYPE = "checkType";
    private static final String KEY_USE_DRAWING_CACHE = "useDrawingCache";
    private static final String KEY_CACHE_QUALITY = "cacheQuality";
    private static final String KEY_ENABLE_CANCEL_REPORT = "enableCancelReport";
    private static final String KEY_ENABLE_NORMAL_REPORT = "enableNormalReport";
    private static final String KEY_PAGE_VIEW_REPORT_IMMEDIATE = "pageViewReportImmediate";
    private static final String KEY_SKIP_BUNDLES = "skipBundles";

    static {
        MRNFeatureConfigManager.registerConfig(KEY_ENABLE, boolean.class, true, HORN_CONFIG_NAME, "白屏检测开关");
        MRNFeatureConfigManager.registerConfig(KEY_CHECK_DELAY, long.class, 5000L, HORN_CONFIG_NAME, "白屏检测延时(ms)");
        MRNFeatureConfigManager.registerConfig(KEY_CHECK_TYPE, int.class, 1, HORN_CONFIG_NAME, "截图方式");
        MRNFeatureConfigManager.registerConfig(KEY_USE_DRAWING_CACHE, boolean.class, false, HORN_CONFIG_NAME, "是否使用DrawingCache截图");
        // The default is 2.0f so that getCacheQuality's (float) cast unboxes a Float.
        MRNFeatureConfigManager.registerConfig(KEY_CACHE_QUALITY, float.class, 2.0f, HORN_CONFIG_NAME, "截图缩放倍数");
        MRNFeatureConfigManager.registerConfig(KEY_ENABLE_CANCEL_REPORT, boolean.class, true, HORN_CONFIG_NAME, "取消检测上报开关");
        MRNFeatureConfigManager.registerConfig(KEY_ENABLE_NORMAL_REPORT, boolean.class, false, HORN_CONFIG_NAME, "正常结果上报开关");
        MRNFeatureConfigManager.registerConfig(KEY_PAGE_VIEW_REPORT_IMMEDIATE, boolean.class, false, HORN_CONFIG_NAME, "PV立即上报");
        // Registered with a null default; shouldSkipBundle treats a null list as skipping no
        // bundle.
        MRNFeatureConfigManager.registerConfig(KEY_SKIP_BUNDLES, new TypeToken<List<String>>() {}.getType(), null, HORN_CONFIG_NAME, "不检测的bundle列表");
    }

    /**
     * Every getter reads through here, and each call asks the manager again, so nothing is cached
     * in this class.
     */
    private static Object get(String key) {
        return MRNFeatureConfigManager.instance.get(key);
    }

    public static boolean isEnabled() {
        return (boolean) get(KEY_ENABLE);
    }

    public static long getCheckDelay() {
        return (long) get(KEY_CHECK_DELAY);
    }

    public static int getCheckType() {
        return (int) get(KEY_CHECK_TYPE);
    }

    public static boolean isUseDrawingCache() {
        return (boolean) get(KEY_USE_DRAWING_CACHE);
    }

    public static float getCacheQuality() {
        return (float) get(KEY_CACHE_QUALITY);
    }

    public static boolean isCancelReportEnabled() {
        return (boolean) get(KEY_ENABLE_CANCEL_REPORT);
    }

    public static boolean isNormalReportEnabled() {
        return (boolean) get(KEY_ENABLE_NORMAL_REPORT);
    }

    public static boolean isPageViewReportImmediate() {
        return (boolean) get(KEY_PAGE_VIEW_REPORT_IMMEDIATE);
    }

    /**
     * The cast relies on the list type from registration. For a list ["a","b"], "a" gives true and
     * "c" gives false. A null list gives false for any name.
     */
    @SuppressWarnings("unchecked")
    public static boolean shouldSkipBundle(String bundleName) {
        List<String> skipBundles = (List<String>) get(KEY_SKIP_BUNDLES);
        return skipBundles != null && skipBundles.contains(bundleName);
    }
}
