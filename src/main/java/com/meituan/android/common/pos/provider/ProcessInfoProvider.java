/*
 * Works out the current process name once per process and caches it, along with a colon-stripped
 * form and whether it equals the package name. getInstance builds the single instance lazily,
 * using double-checked locking on a volatile field. The name comes from finding this process's pid
 * in ActivityManager's list of running processes.
 */
package com.meituan.android.common.pos.provider;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public class ProcessInfoProvider {
    private volatile static ProcessInfoProvider instance = null;
    private final String simpleProcessName;
    private final boolean mainProcess;
    private String processName;

    private ProcessInfoProvider(Context context) {
        // If the lookup fails, the name becomes "", so simpleProcessName is also "" and
        // mainProcess is false unless the package name is itself empty.
        processName = getCurrentProcessName(context);
        if (processName == null) {
            processName = "";
        }

        // replace removes every colon, e.g. "com.example.app:push" becomes "com.example.apppush".
        simpleProcessName = processName.replace(":", "");
        mainProcess = TextUtils.equals(context.getPackageName(), processName);
    }

    /**
     * Only the context from the first call is used; later calls return the cached instance and
     * ignore their argument.
     */
    public static ProcessInfoProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (ProcessInfoProvider.class) {
                if (instance == null) {
                    instance = new ProcessInfoProvider(context);
                }
            }
        }

        return instance;
    }

    /**
     * Returns null if any Throwable is raised (for example a null service) or if no entry has this
     * pid.
     */
    private static String getCurrentProcessName(Context context) {
        try {
            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcessInfoList =
                    activityManager.getRunningAppProcesses();
            if (appProcessInfoList == null) return null;
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfoList) {
                if (appProcess.pid == android.os.Process.myPid()) {
                    return appProcess.processName;
                }
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

    public String getSimpleProcessName() {
        return simpleProcessName;
    }

    public String getProcessName() {
        return processName;
    }

    public boolean isMainProcess() {
        return mainProcess;
    }
}
