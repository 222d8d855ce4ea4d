/*
 * Reports a system build version string, computed only for devices whose lower-cased
 * Build.MANUFACTURER equals XIAOMI_MANUFACTURER. It reads ro.build.version.incremental through
 * reflection on android.os.SystemProperties and falls back to a pattern in Build.FINGERPRINT.
 * Every other manufacturer gets an empty string.
 */
package com.meituan.android.common.metricx.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SysEnvUtils {
    private static volatile String cachedVersion = "";
    private static final String PROP_VERSION_INCREMENTAL = "ro.build.version.incremental";
    private static final String UNKNOWN_VALUE = "unknown";

    private static final String XIAOMI_MANUFACTURER = "xiaomi";

    public static String getSystemVersion() {
        // An empty result is never cached, so other manufacturers run the switch on every call.
        // "unknown" is non-empty, so once it is stored it sticks.
        if (!TextUtils.isEmpty(cachedVersion)) {
            return cachedVersion;
        }
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        switch (manufacturer) {
            case XIAOMI_MANUFACTURER:
                cachedVersion = getSystemProperty(PROP_VERSION_INCREMENTAL);
                if (!isValidVersion(cachedVersion)) {
                    cachedVersion = parseFingerprintVersion(manufacturer);
                }
                break;
            default:
                break;
        }
        return cachedVersion;
    }

    private static String parseFingerprintVersion(String manufacturer) {
        String version = UNKNOWN_VALUE;
        String regex;
        switch (manufacturer) {
            case XIAOMI_MANUFACTURER:
                String fingerprint = Build.FINGERPRINT;
                // The pattern is V, then four runs of digits each followed by any character, then
                // capital letters and a colon. For "V12.5.3.0.RKHCNXM:" the substring drops the
                // colon and gives "V12.5.3.0.RKHCNXM".
                regex = "V(\\d+.){4}[A-Z]+:";
                Matcher matcher = Pattern.compile(regex).matcher(fingerprint);
                if (matcher.find()) {
                    version = fingerprint.substring(matcher.start(), matcher.end() - 1);
                }
                break;
            default:
                break;
        }

        return version;
    }

    private static String getSystemProperty(String propName) {
        String line = "";
        try {
            @SuppressWarnings("rawtypes")
            Class classType = Class.forName("android.os.SystemProperties");
            Method getMethod = classType.getMethod("get", new Class<?>[]{String.class, String.class});
            // With "" as the default, a missing property and a reflection failure both yield an
            // empty string, which isValidVersion rejects.
            line = (String) getMethod.invoke(classType, new Object[]{propName, ""});
        } catch (Throwable ignore) {
        }
        return line;
    }

    private static boolean isValidVersion(String version) {
        return !TextUtils.isEmpty(version) && !TextUtils.equals(version, UNKNOWN_VALUE);
    }
}
