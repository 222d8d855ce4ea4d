/*
 * Keeps launch-guard state in a private SharedPreferences file and turns it into decisions,
 * cleanup and metric reports. clearState, cleanFiles, markCleanDone and checkCorruption write the
 * begin and end markers (launch_stat, defend_stat), and the next process reads them back.
 * getLaunchStat counts failed launches per calendar day using the previous process's LastInfo;
 * setLaunchStat, setExceptionCount and setDefendStage then step up from reporting, to wiping app
 * files, to installing a safe-mode instrumentation hook. Launch metrics go through reportStartup,
 * which sends each one on a new thread. cleanFiles starts the Task watchdog, and markCleanDone or
 * setAppVersion stops it.
 */
package com.meituan.metrics;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.sankuai.meituan.arbiter.hook.ArbiterHook;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class Stage implements IStage {
    /**
     * Loaded lazily from LaunchDefender.isDebug on the first debugLog call. deleteFile reads it
     * directly, but doClean logs before it deletes anything, so the flag is set by then.
     */
    private boolean debugEnabled;
    private boolean debugInited;
    private Env env;
    private SharedPreferences prefs;

    /**
     * These guard clearState and markCleanDone so each runs its body once per instance. They are
     * volatile so that a caller on another thread sees the change.
     */
    private volatile boolean launchBegun;
    private volatile boolean launchEnded;

    private int reportCount = 0;                  //当前进程已上报的数量
    private int reportSize = 0;                   //当前进程已上报的尺寸
    /**
     * A limit of 0 means not loaded yet: reportEvent reloads both limits from prefs whenever
     * either one is 0.
     */
    private int reportCountLimit = 0;             //配置的当前进程上报限制
    private int reportSizeLimit = 0;              //配置的当前进程尺寸报限制

    /**
     * Throws if either argument is null. The prefs file opened here is also the last entry of
     * getNotCleanFiles, so a cache wipe leaves this state in place.
     */
    public Stage(Context context, Env env) {
        if (context == null || env == null) {
            debugLog("context is null");
            throw new IllegalStateException("context is null");
        }
        this.env = env;
        prefs = context.getSharedPreferences("sp_lch_defend_global_unique", Context.MODE_PRIVATE);
    }

    private void debugLog(String msg) {
        if (!debugInited) {
            debugInited = true;
            debugEnabled = LaunchDefender.getInstance().isDebug();
        }
        if (debugEnabled) {
            System.out.println("LD Stage:\t\t" + msg);
        }
    }

    /**
     * Appends the prefs file name after env's exclusions. For example, env returning {"a","b"}
     * gives {"a","b","sp_lch_defend_global_unique"}, and a null array gives only the prefs name.
     */
    private String[] getNotCleanFiles() {
        String[] envFiles = env.notCleanFiles();
        int count = 1;
        if (envFiles != null) {
            count += envFiles.length;
        }
        String[] files = new String[count];
        int i = 0;
        while (i < count - 1) {
            files[i] = envFiles[i];
            i++;
        }
        files[count - 1] = "sp_lch_defend_global_unique";
        return files;
    }

    /**
     * Runs on a worker thread, and only when enable_history_exit_info is 1 and the API level is at
     * least 30. It asks ActivityManager for up to 5 exit records for the pid stored in LastInfo.
     * It reports the first record whose process name matches this process: user or self exits go
     * to mobile.launch.exit, resource, crash and signal exits to mobile.launch.exception, and any
     * other reason to mobile.launch.unfinish. An empty list reports unfinish with no tags. If no
     * record matches, nothing is sent, and every exception is swallowed.
     */
    private final Runnable exitInfoRunnable = new Runnable() {
        @Override
        public void run() {
            final Context context = LaunchDefender.getInstance().getApplication();
            final boolean switchOn = prefs.getInt("enable_history_exit_info", 0) == 1;
            if (switchOn && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    int pid = LaunchDefender.getInstance().getLastInfo().pid;
                    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    List<ApplicationExitInfo> exitInfoList = activityManager.getHistoricalProcessExitReasons(context.getPackageName(), pid, 5);
                    if (!exitInfoList.isEmpty()) {
                        String processName = Utils.getProcessName(context);
                        for (ApplicationExitInfo info : exitInfoList) {
                            if (!TextUtils.equals(processName, info.getProcessName())) {
                                continue;
                            }
                            Map<String, String> param = new HashMap<>();
                            String description = info.getDescription();
                            param.put("pss", String.valueOf(info.getPss()));
                            param.put("description", description == null ? "" : description);
                            param.put("exit_reason", String.valueOf(info.getReason()));
                            param.put("importance", String.valueOf(info.getImportance()));
                            param.put("status", String.valueOf(info.getStatus()));
                            param.put("timestamp", String.valueOf(info.getTimestamp()));
                            switch (info.getReason()) {
                                case ApplicationExitInfo.REASON_USER_REQUESTED:
                                case ApplicationExitInfo.REASON_USER_STOPPED:
                                case ApplicationExitInfo.REASON_EXIT_SELF:
                                    reportStartup("mobile.launch.exit", 0, param, null);
                                    break;
                                case ApplicationExitInfo.REASON_LOW_MEMORY:
                                case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE:
                                case ApplicationExitInfo.REASON_DEPENDENCY_DIED:
                                case ApplicationExitInfo.REASON_CRASH_NATIVE:
                                case ApplicationExitInfo.REASON_SIGNALED:
                                case ApplicationExitInfo.REASON_INITIALIZATION_FAILURE:
                                case ApplicationExitInfo.REASON_OTHER:
                                    reportStartup("mobile.launch.exception", 0, param, null);
                                    break;
                                default:
                                    reportStartup("mobile.launch.unfinish", 0, param, null);
                                    break;
                            }
                            // Stops after the first matching record, so at most one exit report is
                            // sent.
                            return;
                        }
                    } else {
                        reportStartup("mobile.launch.unfinish", 0, null, null);
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    };

    /**
     * Below API 30 there is no exit history to query, so unfinish is reported straight away;
     * otherwise the lookup runs on a new thread.
     */
    private void startExitInfoCheck() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            reportStartup("mobile.launch.unfinish", 0, null, null);
        } else {
            Task.runSafely(exitInfoRunnable);
        }
    }

    /**
     * Recurses through directories and queues each regular file for deletion on the pool, unless
     * its absolute path contains any exclude string as a substring. A directory whose path matches
     * is skipped together with everything under it. Directories themselves are never deleted. For
     * example, ".../shared_prefs/sp_lch_defend_global_unique.xml" survives because it contains the
     * prefs name. With a null service, no file is deleted.
     */
    private void cleanDirectory(File file, String[] exclude, ExecutorService service) {
        if (null == file) {
            return;
        }

        if (file.isDirectory()) {
            File[] subFiles = file.listFiles();
            if (subFiles != null) {
                for (File subFile : subFiles) {
                    if (subFile.isDirectory()) {
                        boolean isExclude = false;
                        if (null != exclude && exclude.length > 0) {
                            final String filePath = subFile.getAbsolutePath();
                            for (String excludePath : exclude) {
                                if (filePath.contains(excludePath)) {
                                    isExclude = true;
                                    break;
                                }
                            }
                        }
                        if (!isExclude) {
                            cleanDirectory(subFile, exclude, service);
                        }
                    } else {
                        boolean isExclude = false;
                        if (null != exclude && exclude.length > 0) {
                            final String filePath = subFile.getAbsolutePath();
                            for (String excludePath : exclude) {
                                if (filePath.contains(excludePath)) {
                                    isExclude = true;
                                    break;
                                }
                            }
                        }
                        if (!isExclude && service != null) {
                            service.submit(() -> deleteFile(subFile));
                        }
                    }
                }
            }
        }
    }

    /**
     * Cleaning runs when enable_clean_cache is 1; on a first start the default config decides
     * instead. The caller blocks until every queued delete has finished, because awaitTermination
     * is given Long.MAX_VALUE seconds.
     */
    private void doClean() {
        debugLog("Do Clean Start");
        Context context = LaunchDefender.getInstance().getApplication();
        boolean enable = prefs.getInt("enable_clean_cache", 0) == 1;
        if (LaunchDefender.getInstance().isFirstStart()) {
            enable = env.defaultConfig().enableClean();
        }
        if (enable) {
            // clean_done is committed as 2 before any file is deleted and set to 1 only after the
            // pool terminates. A process killed mid-clean therefore leaves 2 behind, and
            // onLaunchFinished retries the clean.
            prefs.edit().putInt("clean_done", 2).putInt("do_clean", 1).commit();
            ExecutorService service = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
            File dataDir = new File(context.getApplicationInfo().dataDir);
            // This can be null when external storage is unavailable; cleanDirectory returns at
            // once for null.
            File sdCardDir = context.getExternalFilesDir(null);
            String[] notCleanFiles = getNotCleanFiles();
            cleanDirectory(dataDir, notCleanFiles, service);
            cleanDirectory(sdCardDir, notCleanFiles, service);
            service.shutdown();
            try {
                if (service.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS)) {
                    prefs.edit().putInt("clean_done", 1).commit();
                    debugLog("Do Clean Done");
                } else {
                    debugLog("Do Clean Interrupt");
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                debugLog("Do Clean Interrupt.");
            }
        }
    }

    /**
     * Compares the gap between LastInfo's timerUpdateTime and msgPostTime with the threshold,
     * which is freeze_threshold_millis (or the default config) and at least 5000. The gap must
     * also be under 1800000 ms (30 minutes). For example, with a 5000 threshold a gap of 7000 is a
     * freeze and 3000 is not. Any exception yields false.
     */
    private boolean isFreezing() {
        try {
            long freezeThresholdMillis = Math.max(LaunchDefender.getInstance().getEnv().stageInstance().getPreferences()
                    .getLong("freeze_threshold_millis", LaunchDefender.getInstance().getEnv().defaultConfig().freezeThresholdMillis()), 5000);

            LaunchDefender.LastInfo lchInfo = LaunchDefender.getInstance().getLastInfo();
            long gap = lchInfo.timerUpdateTime - lchInfo.msgPostTime;    //freeze time
            boolean isFreeze = gap > freezeThresholdMillis & gap < 1800000;
            debugLog("freeze: " + isFreeze);
            return isFreeze;
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * strict_mode 0, or a first start, defers to the default config; 1 forces true; any other
     * stored value gives false.
     */
    private boolean isStrictMode() {
        boolean strictMode = false;
        int strict = prefs.getInt("strict_mode", 0);

        if (LaunchDefender.getInstance().isFirstStart() || strict == 0) {
            strictMode = env.defaultConfig().strictMode();
        } else if (strict == 1) {
            strictMode = true;
        }
        return strictMode;
    }

    /**
     * Called on the pool threads, one task per file.
     */
    private void deleteFile(File file) {
        boolean result = file.delete();
        if (debugEnabled) {
            debugLog((result ? "Delete > " : "Failed Delete > ") + file.getAbsolutePath());
        }
    }

    /**
     * Sets launch_stat to 1 to mark a launch in progress. isSafeMode reads this key and reports
     * safe mode for every value except 1.
     */
    @Override
    public void clearState() {
        if (launchBegun) {
            return;
        }
        launchBegun = true;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("launch_stat", 1);
        editor.commit();
        debugLog("Launch Begin");
    }

    /**
     * defend_stat 1 is the flag isDefendEnabled returns on the next start, unless markCleanDone or
     * checkCorruption later resets it to 2.
     */
    @Override
    public void cleanFiles() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("defend_stat", 1);
        editor.commit();

        try {
            if (prefs.getBoolean("custom_enable_report_fork", false)) {
                // 埋点上报fork进程
                reportStartup("mobile.launch.start", 0, null, null);
            }
        } catch (Throwable e) {
            System.out.println(Log.getStackTraceString(e));
        }

        // Task.start is guarded by its own flag, so repeated calls start the watchdog only once.
        Task.start();

        debugLog("Launch Defend Begin");
    }

    /**
     * Runs once and resets the failure state for a launch that succeeded: the exception counters
     * are zeroed and the launch, defend and safe-mode markers are set to 2.
     */
    @Override
    public void markCleanDone() {
        if (launchEnded) {
            return;
        }
        launchEnded = true;
        boolean patch = false;
        //launch end
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("launch_exp_count", 0);
            editor.putInt("launch_stat", 2);
            editor.putInt("defend_stat", 2);
            editor.putInt("now_in_safe_mode", 2);
            editor.remove("lch_last_exp_time");

            String currentVer = env.appVersion();
            String lastVer = prefs.getString("app_version", "");
            // An absent app_version reads as "", so the first run with a non-empty version also
            // takes this branch. That resets the safe-mode and patch history for the new version.
            if (lastVer != null && !lastVer.equals(currentVer)) {
                // 为了区分是否曾经进入安全模式，将 ever_safe_mode 置为 2
                editor.putInt("ever_safe_mode", 2);

                // 待确认的版本
                editor.putString("app_version", currentVer != null ? currentVer : "");

                // 为了区分安全模式下是否曾经修复过，将 ever_fix_by_patch 置为 2
                editor.putInt("ever_fix_by_patch", 2);
            }

            // The put of 1 here overrides the put of 2 made for a version change above, because
            // both go into the same editor and the later put wins.
            patch = prefs.getInt("apply_patch", 0) == 1;
            if (patch) {
                editor.putInt("ever_fix_by_patch", 1);
            }

            // 将 apply_patch 置为 2
            editor.putInt("apply_patch", 2);

            editor.putInt("unknown_reason_exit_count", 0);

            editor.commit();

            LaunchDefender.LastInfo lchInfo = LaunchDefender.getInstance().getLastInfo();
            lchInfo.exceptionStr = "Launch End";
            lchInfo.freezeDebug = "Launch End";

        } catch (Throwable th) {
            System.out.println("LD Launch End Exception");
            try {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("launch_exp_count", 0);
                editor.putInt("launch_stat", 2);
                editor.putInt("unknown_reason_exit_count", 0);
                editor.commit();
                System.out.println("LD Launch End Retry");
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        // A patch fixup report takes precedence; the cleanCache fixup is sent only when no patch
        // was applied and LastInfo says a clean happened.
        if (patch) {
            Task.runSafely(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> extInfo = new HashMap<>();
                    extInfo.put("from", "secureMode");
                    extInfo.put("use_patch", "1");
                    reportStartup("mobile.launch.fixup", 0, extInfo, null);
                }
            });
        } else {
            if (LaunchDefender.getInstance().getLastInfo().doClean) {
                Task.runSafely(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> extInfo = new HashMap<>();
                        extInfo.put("from", "cleanCache");
                        reportStartup("mobile.launch.fixup", 0, extInfo, null);
                    }
                });
            }
        }

        //日志上报LDEnable命中
        int sample = prefs.getInt("sample", 100);
        // nextInt(100) yields 0–99, so sample 100 always reports, 30 reports about 30% of
        // launches, and 0 never reports.
        int value = (new Random()).nextInt(100);
        if (value < sample) {
            HashMap<String, String> props = new HashMap<>();
            props.put("sample", String.valueOf(sample));
            reportStartup("mobile.launch.enable", 1, props, null);
        }

        Task.stop();

        debugLog("Launch End");
    }

    /**
     * Registers a lifecycle callback and also schedules a second LchEndCallback after 10 s.
     * runDelayed waits on the main handler and then runs it on a new thread.
     */
    @Override
    public void recoverState() {
        LaunchDefender.getInstance().getApplication().registerActivityLifecycleCallbacks(new LchEndCallback());
        Task.runDelayed(new LchEndCallback(), 10000);
    }

    /**
     * Setting defend_stat to 2 makes isDefendEnabled return false on the next start unless
     * cleanFiles sets it to 1 again.
     */
    @Override
    public void checkCorruption() {
        //defend end
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("defend_stat", 2);
        editor.commit();

        debugLog("Launch Defend End");
    }

    /**
     * Returns defend_stat == 1, except when a stored corruption is older than the recover time and
     * was recorded under a different app version. In that case the record is cleared, recover is
     * reported and the result is false. The recover time is self_recover_millis (Long.MAX_VALUE if
     * unset), or the default config on a first start. For example, a corruption from 3 days ago
     * with a 1-day recover time, stored "1.0" and current "1.1", clears the record. An absent
     * corruption_time defaults to now, so its age is 0.
     */
    @Override
    public boolean isDefendEnabled() {
        long now = System.currentTimeMillis();
        boolean enable = prefs.getInt("defend_stat", 0) == 1;

        long corruptionTime = prefs.getLong("corruption_time", now);
        long customRecover = prefs.getLong("self_recover_millis", Long.MAX_VALUE);
        long recoverTime = customRecover;
        if (LaunchDefender.getInstance().isFirstStart()) {
            recoverTime = env.defaultConfig().recoverMillis();
        }

        String version = env.appVersion();
        String ver = prefs.getString("corruption_version", "");
        if (now - corruptionTime > recoverTime && !(ver.equals(version))) {
            prefs.edit().remove("corruption_time").remove("corruption_version").commit();

            reportStartup("mobile.launch.recover", 0, null, null);
            return false;
        }

        return enable;
    }

    /**
     * In strict mode, an exit not recorded as a crash, anr or freeze only bumps
     * unknown_reason_exit_count and returns the stored count unchanged. Otherwise the count is
     * incremented within a calendar-day window. For example, a stored count of 2 from yesterday
     * returns 1 and restarts the window.
     */
    @Override
    public int getLaunchStat() {
        int count = prefs.getInt("launch_exp_count", 0);
        LaunchDefender.LastInfo lchInfo = LaunchDefender.getInstance().getLastInfo();
        SharedPreferences.Editor editor = prefs.edit();
        boolean crash = lchInfo.exceptionOccurred;
        String reason = lchInfo.exitReason;
        if (reason == null) {
            reason = "";
        }
        boolean freezing = isFreezing();

        if (isStrictMode()) {
            if (!crash && !reason.equalsIgnoreCase("anr") && !reason.equalsIgnoreCase("crash") && !freezing) {
                int unknownCount = prefs.getInt("unknown_reason_exit_count", 0);
                unknownCount++;
                editor.putInt("unknown_reason_exit_count", unknownCount).commit();
                return count;
            }
        }
        count++;

        long now = System.currentTimeMillis();
        long lch_last_exp_time = prefs.getLong("lch_last_exp_time", now);
        // The default equals now only when the key is absent, which starts a new window stamped
        // now.
        if (lch_last_exp_time == now) {
            editor.putLong("lch_last_exp_time", now).putInt("launch_exp_count", count);
        } else {
            if (Utils.isSameDay(lch_last_exp_time, now)) {
                editor.putInt("launch_exp_count", count);
            } else {
                editor.putLong("lch_last_exp_time", now).putInt("launch_exp_count", 1);
                count = 1;
            }
        }
        editor.commit();
        debugLog("Exception Count " + count);

        return count;
    }

    @Override
    public void setSafeModeCount(int count) {
    }

    /**
     * An exit reason of "other" that is not a freeze goes to the system exit-info lookup. Anything
     * else is reported as an exception with the count, tagged anr/freeze when freezing. Crash or
     * watchdog details go to perf only when enable_report_perf is 1 and by_metrics is not 1.
     * freezing can only be true when the reason is "other".
     */
    @Override
    public void setLaunchStat(int count) {
        LaunchDefender.LastInfo lchInfo = LaunchDefender.getInstance().getLastInfo();
        boolean freezing = "other".equals(lchInfo.exitReason) && isFreezing();
        if ("other".equals(lchInfo.exitReason) && !freezing) {
            startExitInfoCheck();
        } else {
            HashMap<String, String> properties = new HashMap<>();
            properties.put("exit_count", "" + count);
            properties.put("launch_type", "normal");

            if (freezing) {
                properties.put("reason", "anr");
                properties.put("sub_reason", "freeze");
                properties.put("freeze_debug", lchInfo.freezeDebug);
            }
            reportStartup("mobile.launch.exception", count, properties, null);
            if (prefs.getInt("enable_report_perf", 0) == 1) {
                if (prefs.getInt("by_metrics", 0) != 1) {
                    if (TextUtils.equals("crash", lchInfo.exitReason)) {
                        Reporter.reportToPerf("crash", lchInfo.exceptionStr);
                    } else if (freezing) {
                        Reporter.reportToPerf("watchdog", lchInfo.exceptionStr);
                    }
                }
            } else {
                debugLog("not enable report to perf");
            }
        }
    }

    /**
     * Blocks until doClean finishes, then reports the exception tagged cleanCache.
     */
    @Override
    public void setExceptionCount(int count) {
        debugLog("Clean Cache ...");
        doClean();
        HashMap<String, String> properties = new HashMap<>();
        properties.put("exit_count", "" + count);
        properties.put("launch_type", "cleanCache");
        reportStartup("mobile.launch.exception", count, properties, null);
    }

    /**
     * Only the first corruption is recorded. corruption_time, version and text are written when no
     * corruption_time exists, so later calls keep the original timestamp that isDefendEnabled
     * measures age from. A null msg falls back to LastInfo's exceptionStr. The report's trace also
     * falls back when msg is empty.
     */
    @Override
    public void setAppVersion(String msg) {
        LaunchDefender.LastInfo lchInfo = LaunchDefender.getInstance().getLastInfo();
        String exceptionStr = lchInfo.exceptionStr;
        if (exceptionStr == null) {
            exceptionStr = "";
        }
        if (!prefs.contains("corruption_time")) {
            String version = LaunchDefender.getInstance().getEnv().appVersion();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("corruption_time", System.currentTimeMillis())
                    .putString("corruption_version", version != null ? version : "")
                    .putString("exception_str", msg == null ? exceptionStr : msg)
                    .commit();
        }
        HashMap<String, String> extInfo = new HashMap<>();
        extInfo.put("trace", TextUtils.isEmpty(msg) ? exceptionStr : msg);
        reportStartup("mobile.launch.corruption", 1, extInfo, null);
        // Stops the watchdog.
        Task.stop();
        debugLog("Launch Defend Self Corruption");
    }

    /**
     * Does nothing unless enable_safe_mode is 1. It cleans, marks safe mode in prefs and reports,
     * then tries to inject the instrumentation hook. SafeModeInstrumentation is added, and
     * LaunchDefender flagged, only if the hook is ready after the injection attempt. Hook failures
     * are printed and do not undo the prefs writes.
     */
    @Override
    public void setDefendStage(int count) {
        boolean enterSafe = prefs.getInt("enable_safe_mode", 0) == 1;
        if (!enterSafe) {
            debugLog("not enable enter safe mode");
            return;
        }
        doClean();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("ever_safe_mode", 1);
        editor.putInt("now_in_safe_mode", 1);
        editor.commit();

        HashMap<String, String> properties = new HashMap<>();
        properties.put("exit_count", String.valueOf(count));
        properties.put("launch_type", "safeMode");
        reportStartup("mobile.launch.exception", 0, properties, null);
        try {
            Application context = LaunchDefender.getInstance().getApplication();
            if (!ArbiterHook.isReady()) {
                ArbiterHook.injectInstrumentationHook(context);
            }
            if (ArbiterHook.isReady()) {
                ArbiterHook.addMTInstrumentation(new SafeModeInstrumentation());
                LaunchDefender.getInstance().setInSafeMode(true);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        debugLog("Safe Mode, Failed Count:" + count);
    }

    /**
     * True for every launch_stat except 1: absent (0), or 2 as written by markCleanDone.
     */
    @Override
    public boolean isSafeMode() {
        return prefs.getInt("launch_stat", 0) != 1;
    }

    /**
     * Estimates the payload as 2 bytes per character of type, name and the tags' toString, plus 8
     * for the double. For example, type "abc", name "x" and no tags add 6+2+8=16. The size is
     * added before the limit check, so rejected events still count toward the size quota. An event
     * is rejected once reportCount reaches the count limit or the cumulative size exceeds the size
     * limit. Accepted events are sent on a new thread under "mobile.launch.custom." plus the type.
     */
    @Override
    public void reportEvent(final String type, final String name, final double value, final Map<String, String> tags) {
        try {
            if (TextUtils.isEmpty(type)) {
                debugLog("empty type, return!");
                return;
            }

            //size需进行实际计算
            reportSize += type.length() * 2;    /*string:2byte per char*/
            if (!TextUtils.isEmpty(name)) {
                reportSize += name.length() * 2;
            }
            reportSize += 8;    /*double value*/
            if (tags != null) {
                reportSize += tags.toString().length() * 2;
            }

            //初始化限制数据
            if (0 == reportCountLimit || 0 == reportSizeLimit) {
                reportCountLimit = prefs.getInt("custom_report_count_limit", env.defaultConfig().customReportCountLimit());
                reportSizeLimit = prefs.getInt("custom_report_size_limit", env.defaultConfig().customReportSizeLimit());
            }

            if (reportCount >= reportCountLimit || reportSize > reportSizeLimit) {
                debugLog(String.format("Report Failed: reportCount:%d reportCountLimit:%d reportSize:%d ReportSizeLimit:%d", reportCount, reportCountLimit, reportSize, reportSizeLimit));
                return;
            }

            reportCount++;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String item = String.format("%s%s", "mobile.launch.custom.", type);
                        Reporter.reportMetrics(item, name, value, tags);
                    } catch (Throwable ignored) {
                    }
                }
            }).start();
        } catch (Throwable th) {
            debugLog(Log.getStackTraceString(th));
        }
    }

    /**
     * Copies the tags on the new thread and counts down cdl after the report call returns, so a
     * caller can wait on the latch.
     */
    @Override
    public void reportStartup(final String item, final int value, final Map<String, String> tags, final CountDownLatch cdl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> props = new HashMap<>();
                if (tags != null && !tags.isEmpty()) {
                    props.putAll(tags);
                }
                Reporter.reportMetric(item, value, props);
                if (cdl != null) {
                    cdl.countDown();
                }
            }
        }).start();
    }

    /**
     * Task and isFreezing read this same instance through env's stageInstance.
     */
    @Override
    public SharedPreferences getPreferences() {
        return prefs;
    }

    /**
     * Only dumps every pref to the debug log.
     */
    @Override
    public void startDefend() {
        debugLog("--------Dump Begin--------");
        debugLog(prefs.getAll().toString());
        debugLog("--------Dump End--------");
    }

    /**
     * An absent app_version defaults to the current version, so it counts as a match. The patch is
     * applied only when the version matches and both ever_safe_mode and ever_fix_by_patch are 1;
     * markCleanDone resets both to 2 on a version change. Otherwise it falls back to the prefs
     * dump.
     */
    @Override
    public void stopDefend() {
        boolean apply = true;
        int everSafeMode = prefs.getInt("ever_safe_mode", 0);
        int everFixByPatch = prefs.getInt("ever_fix_by_patch", 0);

        String currentVer = env.appVersion();
        String lastVer = prefs.getString("app_version", currentVer);
        if (lastVer == null || !lastVer.equals(currentVer)) {
            apply = false;
        }

        if (apply && everSafeMode == 1 && everFixByPatch == 1) {
            debugLog("Apply Patch On Startup");
            ILaunchDefender launchDefender = LaunchDefender.getInstance().getEnv().implLayerInstance();
            if (launchDefender != null) {
                launchDefender.applyPatchWhenLaunch();
            }
        } else {
            debugLog("Not Apply Patch On Startup");
            startDefend();
        }
    }

    /**
     * Re-runs doClean synchronously when the last clean was interrupted. doClean re-checks its
     * switch, so the retry can delete nothing while clean_again is still reported.
     */
    @Override
    public void onLaunchFinished() {
        int doClean = prefs.getInt("clean_done", 0);
        // clean_done 为 2 表示上次的清理未完成
        boolean last = doClean == 2;
        if (last) {
            debugLog("Try Clean Because Last Not Complete");
            doClean();
            HashMap<String, String> ext = new HashMap<>();
            ext.put("launch_type", "clean_again");
            reportStartup("mobile.launch.exception", 0, ext, null);
        }
    }
}
