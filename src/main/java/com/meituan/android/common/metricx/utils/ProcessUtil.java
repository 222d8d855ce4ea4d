package com.meituan.android.common.metricx.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Collections;
import java.util.List;

/**
 * Memory figures of a process, read from the kernel's /proc files, and the app's running processes.
 */
public final class ProcessUtil {

    private ProcessUtil() {
    }

    /**
     * The process's virtual memory size in KB (VmSize in /proc/&lt;pid&gt;/status), or -1 where it
     * can't be read.
     */
    public static int getMemoryUsage(int pid) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/status"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("VmSize:")) {
                    return Integer.parseInt(line.substring("VmSize:".length()).replace("kB", "").trim());
                }
            }
        } catch (Throwable ignored) {
        }
        return -1;
    }

    /**
     * Whether all the app's processes are in the background: none of its running processes is in
     * the foreground or visible.
     */
    public static boolean isBackground(Context context) {
        for (ActivityManager.RunningAppProcessInfo info : getRunningAppProcesses(context)) {
            if (info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /**
     * The app's running processes as the activity manager lists them; empty where it lists none.
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(Context context) {
        ActivityManager am = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        return list == null ? Collections.<ActivityManager.RunningAppProcessInfo>emptyList() : list;
    }
}
