package com.meituan.banma.base.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.banma.base.common.CommonAgent;
import com.meituan.banma.base.common.log.LogUtils;

public class ProcessUtil {
    public static final String TAG = "ProcessUtil";
    private static String processName;

    /**
     * Reads the process name from /proc/[pid]/cmdline.
     */
    public static String readProcessName(int pid) {
        try {
            String fileName = "/proc/" + pid + "/cmdline";
            if (FileUtil.isFileExists(fileName)) {
                StringBuilder fileContent = FileUtil.readFile(fileName, "UTF-8");
                if (fileContent != null) {
                    return fileContent.toString().split("\u0000")[0];
                }
            }
        } catch (Exception e) {
            if (CommonAgent.isDebugMode()) {
                throw e;
            }
            LogUtils.logError(TAG, Log.getStackTraceString(e));
        }
        return "unknown";
    }

    public static boolean isProcessRunning(Context context, String processName) {
        boolean isRunning = false;
        try {
            for (ActivityManager.RunningAppProcessInfo runningProcess : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
                if (TextUtils.equals(runningProcess.processName, processName)) {
                    isRunning = true;
                    break;
                }
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, e.getMessage());
        }
        return isRunning;
    }

    public static String getCurrentProcessName() {
        if (processName == null) {
            synchronized (ProcessUtil.class) {
                if (processName == null) {
                    processName = readProcessName(Process.myPid());
                }
            }
        }
        return processName;
    }

    public static String getProcessTag(Context context) {
        String mainProcessName = getCurrentProcessName();
        if (context.getPackageName().equals(mainProcessName)) {
            return "main";
        }
        if (!TextUtils.isEmpty(mainProcessName)) {
            int index = mainProcessName.lastIndexOf(":");
            if (index != -1 && index + 1 < mainProcessName.length()) {
                return mainProcessName.substring(index + 1);
            }
            return mainProcessName;
        }
        return "unknown";
    }

    public static boolean isMainProcess(Context context) {
        return TextUtils.equals(context.getPackageName(), getCurrentProcessName());
    }
}
