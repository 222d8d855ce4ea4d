/*
 * Maps null to the empty string and returns any other string unchanged.
 */
package com.meituan.android.mrn.utils;

public final class TextUtils {

    public static String emptyIfNull(final String target) {
        return target != null ? target : "";
    }
}
