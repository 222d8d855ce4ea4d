package com.sankuai.saas.framework.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.List;

/**
 * the process utils
 */
public final class ProcessUtils {

    /**
     * The name is cached only once it is non-empty, so a failed resolution is retried on the next
     * call. Plain static fields are used with no locking.
     */
    private static String currentProcessName;

    private static String mainProcessName;

    /**
     * resolve the process name
     * <ol>
     * <li>read the <b>ActivityThread.currentProcessName</b> via reflection</li>
     * <li>read the <b>ActivityThread.currentActivityThread</b> via reflection, get it's <b>processName</b></li>
     * <li>use the {@link ActivityManager#getRunningAppProcesses()} to get the matched process info to get
     * it.</li>
     * <li>read from /proc/{pid}/cmdline</li>
     * </ol>
     *
     * @param context the context instance
     * @return the resolved process name
     */
    @Nullable
    public static String getProcessName(@Nullable final Context context) {
        // A single successful resolution serves every later call in this process.
        if (TextUtils.isEmpty(currentProcessName)) {
            currentProcessName = resolveProcessName(context);
        }
        return currentProcessName;
    }

    /**
     * resolve the process name to get
     *
     * @param context the context
     * @return the resolved process name
     * @see ProcessUtils#getProcessName(Context)
     */
    @Nullable
    private static String resolveProcessName(@Nullable final Context context) {
        // resolve the process name
        String processName = getProcessNameViaReflection();
        // Each fallback runs only when the previous step gave null or an empty name. The pid
        // lookup is skipped when context is null.
        if (TextUtils.isEmpty(processName)) {
            processName = getProcessNameViaActivityThread();
        }
        if (TextUtils.isEmpty(processName) && context != null) {
            processName = getProcessNameByPid(context);
        }
        // reach here if the process name is empty, we should get the cmdline from the system fs
        if (TextUtils.isEmpty(processName)) {
            processName = readProcessCmdline();
        }
        return processName;
    }

    /**
     * the the main process name
     *
     * @param context the context instance
     * @return the main process name
     */
    public static String getMainProcessName(@NonNull final Context context) {
        // A null context throws NullPointerException here even when the main name is already
        // cached.
        Preconditions.requireNonNull(context);
        // check the main process name in the application instance
        if (TextUtils.isEmpty(mainProcessName)) {
            mainProcessName = getApplicationProcessName(context);
        }
        // fall back to the package name when the application process name cannot be read
        return TextUtils.isEmpty(mainProcessName) ? context.getPackageName() : mainProcessName;
    }

    /**
     * read the application process name
     *
     * @param context the context
     * @return the application process name which is the main process name
     */
    @Nullable
    private static String getApplicationProcessName(@NonNull final Context context) {
        String processName = null;
        try {
            // ApplicationInfo.processName is the application's manifest process, which defaults to
            // the package name.
            processName = context.getApplicationInfo().processName;
        } catch (Throwable e) {
            BundleLog.logException("getProcessName", "get main process name fail", e);
        }
        return processName;
    }

    /**
     * read the current process cmdline
     *
     * @return the process name
     */
    @Nullable
    private static String readProcessCmdline() {
        FileReader fileReader = null;
        BufferedReader cmdlineReader = null;
        try {
            File cmdlineFile = new File("/proc/" + Process.myPid() + "/cmdline");
            fileReader = new FileReader(cmdlineFile);
            cmdlineReader = new BufferedReader(fileReader);
            // /proc cmdline separates arguments with NUL bytes, and the replace strips characters
            // outside the allowed set, including those NULs. An empty file makes readLine return
            // null, and the resulting NullPointerException is caught and logged.
            return cmdlineReader.readLine().trim().replaceAll("[^0-9a-zA-Z._+:-]+", "")
                .replace("\n", "");
        } catch (Throwable e) {
            BundleLog.logException("getProcessName", "get process name by file", e);
        } finally {
            // Both readers are closed on every path, including the early return.
            IOUtils.closeQuietly(fileReader, cmdlineReader);
        }
        return null;
    }

    /**
     * get the process name by pid
     *
     * @param context the context
     * @return the process name
     */
    @Nullable
    private static String getProcessNameByPid(@NonNull final Context context) {
        try {
            int pid = Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningProcessList =
                am == null ? null : am.getRunningAppProcesses();
            // A missing ActivityManager, an empty list or no entry with this pid all end with
            // null.
            if (runningProcessList != null && runningProcessList.size() > 0) {
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcessList) {
                    if (processInfo.pid == pid) {
                        return processInfo.processName;
                    }
                }
            }
        } catch (Throwable e) {
            BundleLog.logException("getProcessName", "get process name by pid fail", e);
        }
        return null;
    }

    /**
     * get process name by {@code ActivityThread#currentProcessName} method
     *
     * @return get the process name
     */
    @Nullable
    private static String getProcessNameViaReflection() {
        try {
            // Any failure reflecting on this framework class is logged and yields null, so the
            // next fallback runs.
            Class<?> atClz = Class.forName("android.app.ActivityThread");
            Method methodCurrentProcessName = atClz.getDeclaredMethod("currentProcessName");
            methodCurrentProcessName.setAccessible(true);
            return (String) methodCurrentProcessName.invoke(null);
        } catch (Throwable e) {
            BundleLog.logException("getProcessName", "get process name by pid fail", e);
        }
        return null;
    }

    /**
     * get the process name by {@code ActivityThread#currentActivityThread} and its
     * {@code getProcessName} method
     *
     * @return the process name
     */
    @Nullable
    private static String getProcessNameViaActivityThread() {
        try {
            Class<?> atClz = Class.forName("android.app.ActivityThread");
            Method atMethod = atClz.getDeclaredMethod("currentActivityThread");
            atMethod.setAccessible(true);
            // If currentActivityThread() returns null, invoking the instance method below throws,
            // and the catch logs it.
            Object ct = atMethod.invoke(null);
            Method getProcessNameMethod = atClz.getDeclaredMethod("getProcessName");
            getProcessNameMethod.setAccessible(true);
            return (String) getProcessNameMethod.invoke(ct);
        } catch (Throwable e) {
            BundleLog.logException("getProcessName", "get process name by pid fail", e);
        }
        return null;
    }

    /**
     * check the current process is matched with the given process name mode
     *
     * @param context            the given context
     * @param containsByNameMode check the main process name mode,
     *                           will return {@code true} when cannot get process name or
     *                           process name is empty
     * @return {@code true} when the current process is main process
     */
    public static boolean isCurrentProcess(final Context context,
                                           final boolean containsByNameMode) {
        String processName = getProcessName(context);
        String mainProcessName = getMainProcessName(context);
        // With containsByNameMode, an unknown name on either side counts as a match.
        // getMainProcessName falls back to the package name, so it is empty only when that is.
        if (containsByNameMode && (TextUtils.isEmpty(processName) || TextUtils.isEmpty(mainProcessName))) {
            return true;
        }
        return TextUtils.equals(processName, mainProcessName);
    }

    /**
     * check the current process name is equals with the given process name,
     * if the given process name starts with ":" only the end of the current process name is checked
     *
     * @param context     the target context
     * @param processName the process name to check, you can only check the pure process name on the
     *                    same application package
     * @return {@code true} when current process name is equals with the given process name
     */
    public static boolean isCurrentProcessMatching(@Nullable final Context context,
                                                   final String processName) {
        String currentProcessName = getProcessName(context);
        if (TextUtils.isEmpty(currentProcessName)) {
            return false;
        }
        // A name starting with ":" is compared as a case-insensitive suffix, so ":push" matches
        // "com.app:push" but not "com.app:otherpush". Any other name must equal the whole current
        // name ignoring case, and null never matches.
        if (processName != null && processName.startsWith(":")) { // process with name:^ prefix
            return currentProcessName.toLowerCase().endsWith(processName.toLowerCase());
        }
        return currentProcessName.equalsIgnoreCase(processName);
    }

    /**
     * check main process name on the runtime to check the process name as the
     * executed as main process
     *
     * @return {@code true} when this is main process
     * @see #isCurrentProcess(Context, boolean)
     */
    public static boolean isMainProcess(final Context context) {
        // An unresolved current process name is treated as the main process.
        return isCurrentProcess(context, true);
    }
}
