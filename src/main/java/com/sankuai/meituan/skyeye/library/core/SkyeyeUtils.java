/*
 * Helpers for turning a throwable's stack trace into a string, reading and caching the app's
 * version name, and checking the running application's package name.
 */
package com.sankuai.meituan.skyeye.library.core;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.singleton.ApplicationSingleton;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SkyeyeUtils {
    private static String cachedVersion;

    /**
     * Prints the trace into an in-memory writer. A null throwable, or any failure while printing,
     * gives an empty string, and both writers are closed on either path.
     */
    public static String stackTraceToString(Throwable th) {
        if (th == null) {
            return "";
        }
        PrintWriter printWriter = null;
        StringWriter stringWriter = null;
        String result;
        try {
            stringWriter = new StringWriter();
            printWriter = new PrintWriter(stringWriter);
            th.printStackTrace(printWriter);
            result = stringWriter.toString();
        } catch (Throwable th2) {
            if (printWriter != null) {
                try {
                    printWriter.close();
                } catch (Exception e) {
                }
            }
            if (stringWriter != null) {
                try {
                    stringWriter.close();
                } catch (Exception e) {
                }
            }
            return "";
        }
        try {
            printWriter.close();
        } catch (Exception e) {
        }
        try {
            stringWriter.close();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Only a non-empty result is cached, so an empty read (null context or an exception) is tried
     * again on the next call.
     */
    static String getVersion(Context context) {
        if (TextUtils.isEmpty(cachedVersion)) {
            cachedVersion = readVersionName(context);
        }
        return cachedVersion;
    }

    private static String readVersionName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 16384).versionName;
        } catch (Throwable th) {
            return "";
        }
    }

    /**
     * False while ApplicationSingleton has no application yet.
     */
    public static boolean isMeituanApp() {
        return ApplicationSingleton.getApplication() != null && TextUtils.equals("com.sankuai.meituan", ApplicationSingleton.getApplication().getPackageName());
    }
}
