package com.meituan.android.mrn.engine;

import android.text.TextUtils;

/**
 * Reads the parts of an MRN bundle name, rn_{biz}_{entry}, and tells whether an installed bundle can
 * be loaded.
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

    /** A bundle can be loaded when it is installed and its unpacked files are still on disk. */
    public static boolean isValidBundle(MRNBundle bundle) {
        return bundle != null && bundle.bundlePath != null && new java.io.File(bundle.bundlePath).isDirectory();
    }
}
