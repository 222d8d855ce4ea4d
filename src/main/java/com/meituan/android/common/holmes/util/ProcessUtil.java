package com.meituan.android.common.holmes.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.holmes.Holmes;

import java.util.List;

public class ProcessUtil {

    public static boolean isMainProcess() {
        return isCurrentProcess(Holmes.getAppContext());
    }

    /**
     * True only if the calling process is named exactly the package name. A null context, no
     * process list, or an empty package name all give false.
     */
    public static boolean isCurrentProcess(Context context) {
        if (context == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = getRunningProcesses(context);
        if (processes == null || processes.isEmpty()) {
            return false;
        }

        String currentProcessName = context.getPackageName();
        if (TextUtils.isEmpty(currentProcessName)) {
            return false;
        }

        // Compares the name and the pid of the calling process.
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process != null && process.pid == android.os.Process.myPid()
                    && TextUtils.equals(process.processName, currentProcessName)) {
                return true;
            }
        }
        return false;
    }

    private static List<ActivityManager.RunningAppProcessInfo> getRunningProcesses(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        return manager.getRunningAppProcesses();
    }

}
