// Stand-in for the bundle service SDK's helpers: its debug log.
package com.sankuai.meituan.bundle.service;

import android.util.Log;

public final class Util {

    private Util() {
    }

    public static void d(String message) {
        Log.d("BundleService", String.valueOf(message));
    }
}
