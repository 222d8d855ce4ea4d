/*
 * Holds a process-wide weak reference to a Context, so getContext returns null before setContext
 * runs or once that Context has been garbage-collected.
 */
package com.meituan.android.common.pos.provider;

import android.content.Context;

import java.lang.ref.WeakReference;

public class ContextProvider {
    private static WeakReference<Context> contextRef = null;

    public static Context getContext() {
        if (contextRef == null)
            return null;

        return contextRef.get();
    }

    public static void setContext(Context context) {
        contextRef = new WeakReference<>(context);
    }
}
