package com.meituan.android.aurora;

import android.app.Application;
import android.content.pm.ApplicationInfo;

/**
 * Aurora's run-time switches: its debug log (set with {@link Aurora#setDebug}) and whether the
 * app is a debuggable build.
 */
final class AuroraAnchorsRuntime {

    private AuroraAnchorsRuntime() {
    }

    static boolean isDebug() {
        return Aurora.getInstance().isDebug();
    }

    static boolean isDebuggable() {
        Application application = AuroraApplication.getInstance();
        return application != null && (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
