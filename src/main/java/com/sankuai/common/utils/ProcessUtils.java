package com.sankuai.common.utils;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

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
     * The name of the current process, without a context; null when it cannot be found.
     */
    public static String getCurrentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        // cmdline holds the name and its NUL terminators, which trim drops.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/cmdline"))) {
            String line = reader.readLine();
            return line == null ? null : line.trim();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Whether this is the app's main process (named after the package).
     */
    public static boolean isMainProcess(Context context) {
        return com.sankuai.saas.framework.utils.ProcessUtils.isMainProcess(context);
    }
}
