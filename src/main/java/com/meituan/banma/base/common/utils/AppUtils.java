/*
 * Static helpers that query the app and device: system properties through reflection, manifest
 * meta-data, the debuggable flag, and Harmony OS detection. Lookups catch their failures and
 * return a fallback value instead of throwing.
 */
package com.meituan.banma.base.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.meituan.banma.base.common.log.LogUtils;

import java.lang.reflect.Method;

public class AppUtils {
    private static final String TAG = "AppUtils";
    private static final String HARMONY_OS = "harmony";

    private AppUtils() {
    }

    /**
     * 获取系统属性
     */
    public static String getSystemProperty(String key, String defaultValue) {
        try {
            // SystemProperties is not part of the public SDK, so it is reached by reflection; the
            // receiver passed to invoke is ignored because get is static.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getDeclaredMethod("get", String.class);
            String value = (String) method.invoke(clazz, key);
            // An empty result also falls back to defaultValue.
            return !TextUtils.isEmpty(value) ? value : defaultValue;
        } catch (Throwable t) {
            LogUtils.logError(TAG, "acquire harmony os version failed");
        }
        return defaultValue;
    }

    /**
     * 获取 application meta data，取不到时返回空字符串
     */
    public static Object getMetaData(Context context, String name) {
        Object value = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // With no meta-data bundle, metaData is null and this throws NullPointerException,
            // which the catch turns into an empty-string result; a value that is found keeps its
            // own type.
            value = info.metaData.get(name);
        } catch (Exception e) {
            LogUtils.logError("getMetaData", e.toString());
        }
        return value == null ? "" : value;
    }

    /**
     * 是否是Debug包
     */
    public static boolean isDebuggable(Context context) {
        return (context != null
                && context.getApplicationInfo() != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    /**
     * 是否基于Harmony OS.
     */
    public static boolean isHarmonyOs() {
        try {
            Class<?> buildExClass = ReflectUtil.forName("com.huawei.system.BuildEx");
            Method getOsBrand = buildExClass.getMethod("getOsBrand");
            ClassLoader classLoader = buildExClass.getClassLoader();
            // Only a class whose loader has no parent is accepted, so a BuildEx class reached
            // through a loader that has a parent yields false.
            if (classLoader == null || classLoader.getParent() != null) {
                return false;
            }
            LogUtils.logDebug(TAG, "classLoader is " + classLoader.toString());
            // The brand must equal "harmony" exactly, including case.
            return HARMONY_OS.equals(getOsBrand.invoke(buildExClass));
        } catch (Throwable t) {
            LogUtils.logError(TAG, "the process of determining whether a system is Harmony OS failed ");
        }
        return false;
    }

    /**
     * 获取HarmonyOs 版本号
     */
    public static String getHarmonyOsVersion() {
        // Returns an empty string when the property is unset or cannot be read.
        return getSystemProperty("hw_sc.build.platform.version", "");
    }
}
