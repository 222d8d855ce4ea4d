package com.meituan.passport;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.meituan.android.singleton.ContextSingleton;

/**
 * The sign-in SDK's build settings, as the host app gives them.
 */
public final class Config {

    private Config() {
    }

    /** True in a debuggable build of the host app. */
    public static boolean isDebug() {
        Context context = ContextSingleton.getContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
