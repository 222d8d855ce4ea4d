// Stand-in for the crash-report SDK's reporter (its report server is not reachable here): the throwable is written to logcat.
package com.meituan.android.common.tcreporter;

import android.util.Log;

public final class RCReporter {

    private RCReporter() {
    }

    public static void a(Throwable throwable, CrashInfo info) {
        Log.w("RCReporter", "crash of " + info.getAppId() + " " + info.getVersion() + " " + info.getCustomData(), throwable);
    }
}
