/*
 * Keeps one process-wide weak reference to an application context, so any caller can fetch it
 * later without this holder keeping it alive.
 */
package com.meituan.android.mrn.common;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * 以弱引用保存应用级上下文
 */
public class AppContextGetter {
    private static WeakReference<Context> appContextRef;

    public static Context getAppContext() {
        return appContextRef != null ? appContextRef.get() : null;
    }

    public static void setAppContext(Context context) {
        if (context != null) {
            // Unwrapping to the application context avoids holding an Activity; a null argument
            // still stores a reference, and getAppContext then returns null.
            context = context.getApplicationContext();
        }
        appContextRef = new WeakReference<>(context);
    }
}
