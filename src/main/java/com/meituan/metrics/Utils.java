package com.meituan.metrics;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Process, time and thread helpers of the launch defender.
 */
final class Utils {

    private static volatile String processName;

    private Utils() {
    }

    /**
     * The name of the current process: from the activity manager, else from /proc/self/cmdline.
     */
    static String getProcessName(Context context) {
        String name = processName;
        if (name != null) {
            return name;
        }
        int pid = Process.myPid();
        try {
            ActivityManager am = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> infos = am == null ? null : am.getRunningAppProcesses();
            if (infos != null) {
                for (ActivityManager.RunningAppProcessInfo info : infos) {
                    if (info.pid == pid) {
                        name = info.processName;
                        break;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        if (name == null) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader("/proc/self/cmdline"));
                String line = reader.readLine();
                if (line != null) {
                    name = line.trim();
                    int end = name.indexOf('\0');
                    if (end >= 0) {
                        name = name.substring(0, end);
                    }
                }
            } catch (Throwable ignored) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        if (name == null && context != null) {
            name = context.getApplicationInfo().processName;
        }
        processName = name;
        return name;
    }

    /**
     * True in the app's main process (the one named after the package).
     */
    static boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        }
        String name = getProcessName(context);
        return name == null || name.equals(context.getApplicationInfo().processName) || name.equals(context.getPackageName());
    }

    /**
     * 0 when the process was started for the user (it is in the foreground); 1 when it was started
     * in the background, e.g. by a service, receiver or push.
     */
    static int getPullAliveState(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> infos = am == null ? null : am.getRunningAppProcesses();
            if (infos == null) {
                return 0;
            }
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.pid == pid) {
                    return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE ? 0 : 1;
                }
            }
        } catch (Throwable ignored) {
        }
        return 0;
    }

    /**
     * The current time as "yyyy-MM-dd HH:mm:ss.SSS".
     */
    static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    /**
     * True when both times fall on the same calendar day of the device's time zone.
     */
    static boolean isSameDay(long first, long second) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The main thread's current stack, one frame a line.
     */
    static String getMainThreadStack() {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement element : Looper.getMainLooper().getThread().getStackTrace()) {
            sb.append("\tat ").append(element).append('\n');
        }
        return sb.toString();
    }

    /**
     * Opens the dialer with the number filled in (the user places the call).
     */
    static void callPhone(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the upgrade page; false when nothing on the device can open it.
     */
    static boolean openUpgradeUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
