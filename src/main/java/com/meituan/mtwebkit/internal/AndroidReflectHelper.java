package com.meituan.mtwebkit.internal;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Reaches the framework's hidden members the WebView SDK needs: the running application, taken from
 * the process's ActivityThread.
 */
public final class AndroidReflectHelper {
    private AndroidReflectHelper() {
    }

    /**
     * The application's context; null when the process has no application yet.
     */
    @SuppressLint("PrivateApi")
    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
