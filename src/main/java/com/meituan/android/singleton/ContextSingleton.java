/*
 * Stores a process-wide Context in a volatile field; it stays null until setContext is called.
 */
package com.meituan.android.singleton;

import android.content.Context;

public class ContextSingleton {
    private static volatile Context context;

    public static void setContext(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context;
    }
}
