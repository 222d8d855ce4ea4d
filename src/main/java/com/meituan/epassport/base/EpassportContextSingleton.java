/*
 * Holds one shared Context in a volatile field; getContext returns null until setContext is
 * called.
 */
package com.meituan.epassport.base;

import android.content.Context;

public class EpassportContextSingleton {
    private static volatile Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        EpassportContextSingleton.context = context;
    }
}
