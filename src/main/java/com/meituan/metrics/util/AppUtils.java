package com.meituan.metrics.util;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Page names and page extras of the metrics events.
 */
public final class AppUtils {

    public static final String TECH_STACK_NATIVE = "native";

    private AppUtils() {
    }

    /**
     * The page name of an activity: the given name, else the activity's class name; "" without an
     * activity.
     */
    public static String getPageName(Activity activity, String defaultName) {
        if (activity == null) {
            return "";
        }
        return TextUtils.isEmpty(defaultName) ? activity.getClass().getName() : defaultName;
    }

    /** The activity's class name; "" without an activity. */
    public static String getActivityName(Activity activity) {
        return getPageName(activity, null);
    }

    /** Resolves the page name again, once the page has shown content. */
    public static String resolvePageName(Activity activity, String defaultName) {
        return getPageName(activity, defaultName);
    }

    public static String getTechStack(Activity activity) {
        return TECH_STACK_NATIVE;
    }

    /** The bundle that a JS page belongs to; a native page has none. */
    public static String getPageBundle(Activity activity, String techStack, String pageTag) {
        return null;
    }

    /** The page's alias; a native page has none. */
    public static String getPageNickname(Activity activity, String techStack, String pageTag) {
        return null;
    }

    /** The extras that a metric of the given type carries for the page, or null without a page. */
    public static Map<String, Object> getPageExtras(Activity activity, String type) {
        if (activity == null) {
            return null;
        }
        Map<String, Object> extras = new HashMap<>();
        extras.put("activity", activity.getClass().getName());
        extras.put("metricsType", type);
        return extras;
    }

    /** As above, with the fragment that was the page (key), where there is one. */
    public static Map<String, Object> getPageExtras(Activity activity, Object key, String type) {
        Map<String, Object> extras = getPageExtras(activity, type);
        if (extras != null && key != null) {
            extras.put("fragment", key.getClass().getName());
        }
        return extras;
    }
}
