// Stand-in for the CDN fail-over SDK's logger: the device log.
package com.meituan.phoenix.util;

import android.util.Log;

public final class L {
    private L() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
