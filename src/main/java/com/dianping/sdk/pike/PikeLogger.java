package com.dianping.sdk.pike;

import android.util.Log;

/**
 * The Pike SDK's logger.
 */
public class PikeLogger {

    public static void e(String tag, String message, Throwable throwable) {
        Log.e("Pike-" + tag, message, throwable);
    }
}
