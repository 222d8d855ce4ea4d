package com.dianping.codelog.Utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppUtils {

    /**
     * True for a debuggable build; false without a context.
     */
    public static boolean isDebuggable(Context context) {
        if (context == null) {
            return false;
        }
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
