package com.sankuai.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * Facts about the current process.
 */
public final class ProcessUtils {

    private ProcessUtils() {
    }

    /**
     * Whether this process runs 64-bit code.
     */
    public static boolean is64Bit() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Process.is64Bit();
        }
        String[] abis = Build.SUPPORTED_64_BIT_ABIS;
        return abis != null && abis.length > 0 && System.getProperty("os.arch", "").contains("64");
    }

    /**
     * The name of the current process, as the framework resolves it; null when it cannot be found.
     */
    public static String getCurrentProcessName(Context context) {
        return com.sankuai.saas.framework.utils.ProcessUtils.getProcessName(context);
    }

    /**
     * Whether this is the app's main process (named after the package).
     */
    public static boolean isMainProcess(Context context) {
        return com.sankuai.saas.framework.utils.ProcessUtils.isMainProcess(context);
    }
}
