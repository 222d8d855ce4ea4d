package com.meituan.mtwebkit.internal;

import com.meituan.crashreporter.CrashReporter;

/**
 * Reports a throwable the WebView SDK caught to the crash reporter, as a caught one.
 */
public final class MTWebViewCrashReporter {
    private static final String TAG = "MTWebViewCrashReporter";

    private MTWebViewCrashReporter() {
    }

    public static void report(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        LogUtil.logThrowable(TAG, "caught", throwable);
        CrashReporter.reportThrowable(throwable, "mtwebview", true);
    }
}
