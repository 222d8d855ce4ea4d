/*
 * Deprecated helpers that delegate to a shared process utility, plus getProcessSuffix, which
 * shortens the current process name to a suffix and caches it.
 */
package com.dianping.networklog;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

@Deprecated
public class ProcessUtils {

    @Deprecated
    public static String getProcessName(Context context) {
        return com.sankuai.common.utils.ProcessUtils.getCurrentProcessName(context);
    }

    @VisibleForTesting
    @Deprecated
    public static String queryProcessName(Context context) {
        return com.sankuai.common.utils.ProcessUtils.getCurrentProcessName(context);
    }

    @Deprecated
    public static boolean isMainProcess(Context context) {
        return com.sankuai.common.utils.ProcessUtils.isMainProcess(context);
    }

    private static final Object lock = new Object();
    private static volatile String cachedProcessName;

    @Deprecated
    public static String getProcessSuffix(Context context) {
        // Double-checked caching: once the name is set, the volatile read skips the lock, and the
        // lock stops concurrent first callers from each querying.
        String processName = cachedProcessName;
        if (processName != null) {
            return cachedProcessName;
        }
        synchronized (lock) {
            if (cachedProcessName != null) {
                return cachedProcessName;
            }
            processName = queryProcessName(context);
            // The main process, whose name equals the package name, maps to "main";
            // "com.example.app:push" becomes "push"; a name without a colon stays whole.
            if (TextUtils.equals(processName, context.getPackageName())) {
                processName = "main";
            } else if (processName != null) {
                int index = processName.lastIndexOf(':');
                if (index >= 0) {
                    processName = processName.substring(index + 1);
                }
            }
            // A null name is stored as null, so later calls query again.
            cachedProcessName = processName;
        }
        return processName;
    }

}
