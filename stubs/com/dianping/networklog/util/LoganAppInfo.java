// Stand-in for the logging SDK's app info: whether the app's info can be read (there is a context to read it from).
package com.dianping.networklog.util;

import android.content.Context;

public final class LoganAppInfo {
    private LoganAppInfo() {
    }

    public static boolean isAvailable(Context context) {
        return context != null && context.getPackageName() != null;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
