package com.meituan.android.common.fingerprint.utils;

import android.util.Log;

public final class StringUtils {

    private static final String TAG = "fingerprint";

    private StringUtils() {
    }

    /**
     * A failure the fingerprint code swallows, written to the log.
     */
    public static void logException(Throwable e) {
        Log.w(TAG, e);
    }
}
