package com.meituan.mtwebkit.internal;

import android.annotation.SuppressLint;
import android.app.Application;

/**
 * Reaches the framework's hidden members the WebView SDK needs: the running application, taken from
 * the process's ActivityThread.
 */
public final class AndroidReflectHelper {
    private AndroidReflectHelper() {
    }

    /**
     * The running application; null when the process has no application yet. (Callers asked for it
     * as getContext, getApplicationContext, getApplication and getCurrentApplication; all now ask
     * here.)
     */
    @SuppressLint("PrivateApi")
    public static Application getCurrentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * Whether this process runs 64-bit code.
     */
    public static boolean is64Bit() {
        return android.os.Process.is64Bit();
    }
}
