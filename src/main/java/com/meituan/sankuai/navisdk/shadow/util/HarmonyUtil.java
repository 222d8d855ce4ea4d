/*
 * Reads HarmonyOS facts from the device and caches each answer in a static field after the first
 * call. The detail version is derived by parsing the display build string, the platform version
 * comes from a system property read by reflection, and detection asks a vendor build class for its
 * OS brand. The caches are plain unsynchronized statics, so concurrent first calls may each
 * compute the value, which gives the same result. Every failure is swallowed and turned into an
 * empty string or false.
 */
package com.meituan.sankuai.navisdk.shadow.util;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public class HarmonyUtil {

    private static String sHarmonyVersion;
    private static String sHarmonyDetailVersion;
    private static String sIsHarmonyOs;

    // 代表鸿蒙系统的信息
    public static String getHarmonyDetailVersion() {
        // A non-null cache, including the empty string, means parsing already ran, so a failed
        // parse is not retried.
        if (sHarmonyDetailVersion != null) {
            return sHarmonyDetailVersion;
        }
        // Set before parsing so every early exit or exception leaves the empty string as the
        // cached result.
        sHarmonyDetailVersion = "";
        try {
            String version = HarmonyUtil.getHarmonyDisplayVersion();
            // For "HarmonyOS 3.0.0(121)", start is 10 and end is 15, giving "3.0.0". If there is
            // no space, start becomes 0; if there is no "(", end is -1 and nothing is parsed.
            int start = version.indexOf(" ") + 1;
            int end = version.indexOf("(");
            if (end > start) {
                version = version.substring(start, end);
                int detailVersionIndex = version.lastIndexOf(".");
                if (detailVersionIndex >= 0) {
                    // Only the last dot is removed, so "3.0.0" becomes "3.00".
                    sHarmonyDetailVersion = version.substring(0, detailVersionIndex) + version.substring(detailVersionIndex + 1);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return sHarmonyDetailVersion;
    }

    // 鸿蒙系统的版本号（系统版本号），如 "3.0.0"
    public static String getHarmonyVersion() {
        if (sHarmonyVersion != null) {
            return sHarmonyVersion;
        }
        sHarmonyVersion = HarmonyUtil.getProp("hw_sc.build.platform.version", "");
        return sHarmonyVersion;
    }

    // 通过反射 SystemProperties 读取系统参数，读取失败或为空时返回默认值
    private static String getProp(String key, String defaultValue) {
        try {
            // getprop key
            Class spClass = Class.forName("android.os.SystemProperties");
            // The class object is passed as the receiver, which reflection ignores for a static
            // method.
            String value = (String) spClass.getDeclaredMethod("get", String.class).invoke(spClass, key);
            // A property that is missing or empty falls through to the default value.
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    // 判断当前系统是否是鸿蒙系统
    // 不依赖 Build.BRAND 判断
    public static boolean isHarmonyOs() {

        if (sIsHarmonyOs != null) {
            // The cache holds "true" or "false" as a string, and null means detection has not run
            // yet.
            return TextUtils.equals(sIsHarmonyOs, "true");
        }

        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            // A null brand throws inside the try and is treated as not HarmonyOS.
            boolean isHarmonyOS = "Harmony".equalsIgnoreCase(osBrand.toString());
            if (isHarmonyOS) {
                sIsHarmonyOs = "true";
            } else {
                sIsHarmonyOs = "false";
            }
            return isHarmonyOS;
        } catch (Throwable e) {
            // On devices without this vendor class, the lookup throws and false is cached for
            // later calls.
            sIsHarmonyOs = "false";
            return false;
        }
    }

    // 鸿蒙系统的版本号（系统版本号），如 "HarmonyOS 3.0.0(121)"
    public static String getHarmonyDisplayVersion() {
        // Returns the build display string on any device, not only HarmonyOS, and is not cached.
        return Build.DISPLAY;
    }
}
