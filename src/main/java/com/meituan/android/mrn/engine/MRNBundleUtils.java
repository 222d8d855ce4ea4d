package com.meituan.android.mrn.engine;

import android.text.TextUtils;

/**
 * Reads the parts of an MRN bundle name, rn_{biz}_{entry}.
 */
public class MRNBundleUtils {

    private static final String PREFIX = "rn_";

    private MRNBundleUtils() {
    }

    /** The business of a bundle name (rn_order_detail gives order); null for a name of another form. */
    public static String getBizName(String bundleName) {
        if (TextUtils.isEmpty(bundleName) || !bundleName.startsWith(PREFIX)) {
            return null;
        }
        int end = bundleName.indexOf('_', PREFIX.length());
        return end > PREFIX.length() ? bundleName.substring(PREFIX.length(), end) : null;
    }
}
