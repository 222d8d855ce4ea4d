package com.meituan.android.privacy.locate;

import android.util.Log;

/**
 * The location privacy module's debug log.
 */
public class LogUtil {

    private static final String TAG = "PrivacyLocate";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
