package com.dianping.picasso;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Picasso's switches for the host app: whether it is a debuggable build, read from the context
 * Picasso took first (PicassoEnvironment); false before Picasso has one.
 */
public class PicassoManager {

    public static boolean isDebuggable() {
        Context context = PicassoEnvironment.globalContext;
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
