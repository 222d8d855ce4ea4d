/*
 * Android helpers that find the Activity behind a Context and resolve an Intent to an activity
 * while keeping package-manager RuntimeExceptions from escaping.
 */
package com.meituan.msi.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.annotation.Nullable;

import com.meituan.msi.log.ApiLog;

public class ActivityUtils {
    @Nullable
    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        // Only one wrapper layer is unwrapped. A ContextWrapper whose base is itself a wrapper
        // around an Activity gives null.
        if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                return (Activity) baseContext;
            }
            return null;
        }
        return null;
    }

    public static ResolveInfo resolveActivitySafely(PackageManager pkg, Intent intent, String tag) {
        if (pkg == null || intent == null) {
            return null;
        }
        ResolveInfo ri = null;
        try {
            ri = pkg.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        } catch (RuntimeException ignored) {
            ApiLog.logError(tag + " resolveActivity(MATCH_DEFAULT_ONLY) RuntimeException");
        }
        // Falls back to flags 0 when the default-only lookup threw or matched nothing. Both
        // failures are logged with tag, and the result is null when both lookups fail.
        if (ri == null || ri.activityInfo == null) {
            try {
                ri = pkg.resolveActivity(intent, 0);
            } catch (RuntimeException e) {
                ApiLog.logError(tag + " resolveActivity RuntimeException");
            }
        }
        return ri;
    }

    public static boolean canResolveActivity(PackageManager pkg, Intent intent) {
        if (pkg == null) {
            return false;
        }
        // Uses only the MATCH_DEFAULT_ONLY lookup, with no flags-0 fallback.
        ResolveInfo ri = pkg.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return ri != null && ri.activityInfo != null;
    }
}
