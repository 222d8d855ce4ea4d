/*
 * Parses numeric strings to int, long, double or float and returns the caller's default instead of
 * throwing; in a debuggable app a parse failure also shows a toast with the error.
 */
package com.meituan.banma.base.common.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meituan.banma.base.common.CommonAgent;

public class ParseUtil {
    public static int parseInt(@NonNull String string, int defaultValue) {
        // Despite @NonNull, null passes this isEmpty check too, so null and "" both return
        // defaultValue without a toast; e.g. parseInt("12a", 5) reaches the catch and returns 5.
        if (TextUtils.isEmpty(string)) {
            return defaultValue;
        }
        try {
            // Integer.parseInt does not trim, so " 7" fails and yields the default; Long.parseLong
            // below behaves the same.
            return Integer.parseInt(string);
        } catch (Exception e) {
            if (AppUtils.isDebuggable(CommonAgent.getApplication())) {
                BmToast.showToast("ParseInt err: " + e.toString(), false);
            }
            return defaultValue;
        }
    }

    public static long parseLong(@NonNull String string, long defaultValue) {
        if (TextUtils.isEmpty(string)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(string);
        } catch (Exception e) {
            if (AppUtils.isDebuggable(CommonAgent.getApplication())) {
                BmToast.showToast("ParseLong err: " + e.toString(), false);
            }
            return defaultValue;
        }
    }

    public static double parseDouble(@NonNull String string, double defaultValue) {
        if (TextUtils.isEmpty(string)) {
            return defaultValue;
        }
        try {
            // Double.parseDouble, like Float.parseFloat below, accepts surrounding whitespace, so
            // " 7.5" parses as 7.5 here.
            return Double.parseDouble(string);
        } catch (Exception e) {
            if (AppUtils.isDebuggable(CommonAgent.getApplication())) {
                BmToast.showToast("ParseDouble err: " + e.toString(), false);
            }
            return defaultValue;
        }
    }

    public static float parseFloat(@NonNull String string, float defaultValue) {
        if (TextUtils.isEmpty(string)) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(string);
        } catch (Exception e) {
            if (AppUtils.isDebuggable(CommonAgent.getApplication())) {
                BmToast.showToast("ParseFloat err: " + e.toString(), false);
            }
            return defaultValue;
        }
    }
}
