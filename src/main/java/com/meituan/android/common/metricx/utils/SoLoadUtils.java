package com.meituan.android.common.metricx.utils;

import android.content.Context;

import java.io.File;

/**
 * Loads a native library by name: from the system's library path, else from the app's native
 * library folder when a context is given.
 */
public final class SoLoadUtils {

    public enum LoadStat {
        SUCCESS,
        FAILED
    }

    private SoLoadUtils() {
    }

    public static LoadStat loadLibrary(String soName, Context context) {
        try {
            System.loadLibrary(soName);
            return LoadStat.SUCCESS;
        } catch (Throwable t) {
            XLog.logErrorWithThrowable("Metrics.SoLoad", "load " + soName, t);
        }
        if (context == null || context.getApplicationInfo() == null
                || context.getApplicationInfo().nativeLibraryDir == null) {
            return LoadStat.FAILED;
        }
        File file = new File(context.getApplicationInfo().nativeLibraryDir, System.mapLibraryName(soName));
        try {
            System.load(file.getAbsolutePath());
            return LoadStat.SUCCESS;
        } catch (Throwable t) {
            return LoadStat.FAILED;
        }
    }
}
