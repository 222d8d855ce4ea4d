/*
 * Detects whether the previous run of this process died, or had its page torn down, while the app
 * was in the background, and reports what it finds on the next start. Foreground, background and
 * init work is queued onto one single-thread executor, so those tasks run one at a time in
 * submission order. The foreground and background tasks do nothing until the init task has set
 * initialized. Activity, crash and ANR callbacks run on their callers' threads: they update the
 * last created or destroyed page fields or forward to exceptionCallback. State persists through
 * the StateManager editor, keyed by StateKey, and is reset after each init pass.
 */
package com.meituan.metrics.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.common.metricx.helpers.AppBus;
import com.meituan.android.common.metricx.helpers.ContextProvider;
import com.meituan.android.common.metricx.helpers.UserActionsProvider;
import com.meituan.android.common.metricx.utils.ProcessUtil;
import com.meituan.android.common.metricx.utils.XLog;
import com.meituan.metrics.BgExceptionReporter;
import com.meituan.metrics.exitinfo.ExitInfoManager;
import com.meituan.metrics.laggy.ThreadStackEntity;
import com.meituan.metrics.laggy.anr.AnrCallback;
import com.meituan.metrics.laggy.anr.MetricsAnrManager;
import com.meituan.metrics.util.AppUtils;
import com.meituan.metrics.util.TimeUtil;
import com.meituan.snare.CrashCallback;
import com.meituan.snare.Snare;
import com.sankuai.android.jarvis.Jarvis;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class StateChangeMonitor extends CrashCallback implements AnrCallback,
        AppBus.OnForegroundListener, AppBus.OnBackgroundListener, Application.ActivityLifecycleCallbacks {

    private static final String TAG = "Metrics.BgExp";
    /**
     * Upper bound, in uptime milliseconds, for one process-list lookup in recordImportanceReason
     * before later background switches skip that lookup.
     */
    private static final int SLOW_THRESHOLD_MS = 200;

    private static final StateChangeMonitor INSTANCE = new StateChangeMonitor();

    /**
     * Single-thread scheduled executor, so the init, foreground and background runnables never
     * overlap and keep their submission order.
     */
    private ScheduledExecutorService delayExecutor;
    /**
     * Set only at the end of the onAppInit task; the foreground and background tasks return early
     * until then.
     */
    private volatile boolean initialized;
    /**
     * Once set to true it is never cleared in this class, so each later foreground task returns
     * right after consuming LAST_IN_BG.
     */
    private boolean pageCleared = false;
    /**
     * The "null" string matches the editor's default for APP_LAST_PAGE, so an unset page never
     * equals a real page name.
     */
    private String lastCreatedPage = "null";
    private long lastCreateTime = -1L;
    private String lastDestroyedPage = "null";
    private long lastDestroyTime = -1L;
    /**
     * Filled by the onAppInit task and compared with the persisted LAST_PID and with
     * running-process entries.
     */
    private int currentPid = -1;
    private ExceptionCallback exceptionCallback;
    /**
     * True when this start reused the same pid as the last run; a page clear found later in this
     * process is then not reported.
     */
    private boolean isCachedProcess;
    private ApplicationExitInfo lastExitInfo;
    /**
     * Becomes true only when a lookup exceeds SLOW_THRESHOLD_MS, and it is never reset.
     */
    private boolean importanceCheckDone = false;

    /**
     * Runs on the report JSON before upload and swaps the three epoch-millisecond fields for
     * formatted strings; a field is left alone when it is missing (-1).
     */
    private BgExceptionReporter.ReportCallback reportCallback = new BgExceptionReporter.ReportCallback() {
        @Override
        public void onReport(JSONObject report) {
            // A failure part-way through is only logged, so some fields may already be reformatted
            // while others are not.
            try {
                String keyLastBgTime = StateKey.getKeyName(StateKey.LAST_BG_TIME);
                String keyUpdateTime = StateKey.getKeyName(StateKey.UPDATE_TIME);
                String keyExpTime = StateKey.getKeyName(StateKey.EXCEPTION_TIME);
                long lastBgTime = report.optLong(keyLastBgTime, -1L);
                long updateTime = report.optLong(keyUpdateTime, -1L);
                long expTime = report.optLong(keyExpTime, -1L);
                if (lastBgTime != -1L) {
                    String lbt = TimeUtil.formatTimeStamp(lastBgTime);
                    report.remove(keyLastBgTime);
                    report.put(keyLastBgTime, lbt);
                }
                if (updateTime != -1L) {
                    String ut = TimeUtil.formatTimeStamp(updateTime);
                    report.remove(StateKey.getKeyName(StateKey.UPDATE_TIME));
                    report.put(keyUpdateTime, ut);
                }
                if (expTime != -1L) {
                    String et = TimeUtil.formatTimeStamp(expTime);
                    report.remove(StateKey.getKeyName(StateKey.EXCEPTION_TIME));
                    report.put(keyExpTime, et);
                }
            } catch (Throwable e) {
                XLog.logDebug(TAG, "beforeReport exception " + e.getMessage());
            }
        }
    };

    private StateChangeMonitor() {
        delayExecutor = Jarvis.newSingleThreadScheduledExecutor("metricx-delay-task");
    }

    public static StateChangeMonitor getInstance() {
        return INSTANCE;
    }

    public void setExceptionCallback(ExceptionCallback exceptionCallback) {
        this.exceptionCallback = exceptionCallback;
    }

    public BgExceptionReporter.ReportCallback getReportCallback() {
        return reportCallback;
    }

    /**
     * The work runs on delayExecutor with zero delay, so it runs after any earlier-queued init or
     * background task.
     */
    @Override
    public void onForeground() {
        delayExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    XLog.logDebug(TAG, "onForeground, not init return");
                    return;
                }
                StateManager.Editor editor = StateManager.getInstance().getEditor();
                // LAST_IN_BG and APP_LAST_PAGE are read and cleared before any early return, so
                // each background entry is consumed by exactly one foreground switch.
                long wasInBg = editor.getLong(StateKey.LAST_IN_BG, -1L);
                String lastPage = editor.getString(StateKey.APP_LAST_PAGE, "null");
                editor.put(StateKey.LAST_IN_BG, 0)
                        .put(StateKey.APP_LAST_PAGE, "null").scheduleSave();
                String editorString = editor.toJsonString();
                // After a page clear has been found once, this process stops checking.
                if (pageCleared) {
                    XLog.logDebug(TAG, "has find page cleared, return");
                    return;
                }
                long lastBgTime = editor.getLong(StateKey.LAST_BG_TIME, -1L);
                // If the app stayed in the background longer than the threshold, the whole state
                // is reset instead of being checked.
                if (isBgDurationExpired(lastBgTime)) {
                    XLog.logDebug(TAG, "duration expired, reset and return!");
                    StateManager.getInstance().resetState();
                    return;
                }
                XLog.logDebugFormat(TAG, "toFg: %s", editorString);
                // check if user was in background
                if (wasInBg == 1L) {
                    if ("null".equals(lastPage)) {
                        XLog.logDebug(TAG, "toFg: bg2Fg empty page, return");
                        return;
                    }
                    lastBgTime = editor.getLong(StateKey.LAST_BG_TIME, -1L);
                    if (lastBgTime == -1L) {
                        XLog.logDebug(TAG, "lastBgTime == DEFAULT_DIGIT, abnormal!");
                        return;
                    }
                    // The page is counted as cleared when it was recreated or destroyed after the
                    // app went to the background; for example, a last page "A", a background time
                    // of 1000 and an "A" create at 1500 set pageCleared.
                    if (lastPage != null && lastPage.equals(lastCreatedPage) && lastCreateTime > lastBgTime) {
                        pageCleared = true;
                    }
                    if (!pageCleared && lastPage.equals(lastDestroyedPage) && lastDestroyTime > lastBgTime) {
                        pageCleared = true;
                    }
                    if (pageCleared) {
                        // A cached process already had PAGE_CLEAR written by onAppInit, so no
                        // second event is raised.
                        if (isCachedProcess) {
                            XLog.logDebug(TAG, "find page cleared of cached process, return");
                            return;
                        }
                        exceptionCallback.onException(System.currentTimeMillis(), ExceptionEnum.PAGE_CLEAR);
                        XLog.logDebug(TAG, "toFg: find page cleared");
                    }
                }
            }
        }, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * Converts the threshold from minutes to milliseconds; for example, 30 gives 1,800,000 ms. A
     * -1 time never counts as expired.
     */
    private boolean isBgDurationExpired(long lastBgTime) {
        long backgroundExpInterval = BgExceptionReporter.getInstance().getThreshold() * 1000 * 60; // ms
        return lastBgTime != -1L &&
                System.currentTimeMillis() - lastBgTime > backgroundExpInterval;
    }

    /**
     * Snapshots the current page, time and flags for the next foreground switch or the next start
     * to compare against.
     */
    @Override
    public void onBackground() {
        delayExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    XLog.logDebug(TAG, "onBackground, not init return");
                    return;
                }
                String currentPage = UserActionsProvider.getInstance().getCurrentPageTag();
                StateManager.Editor editor = StateManager.getInstance().getEditor();
                // The default of 0 makes the first background entry store a count of 1.
                long bgToFgCount = editor.getLong(StateKey.BG_TO_FG_CNT, 0);
                editor.put(StateKey.APP_LAST_PAGE, currentPage == null ? "null" : currentPage)
                        .put(StateKey.LAST_BG_TIME, System.currentTimeMillis())
                        .put(StateKey.LAST_IN_BG, 1)
                        .put(StateKey.BG_TO_FG_CNT, bgToFgCount + 1)
                        .scheduleSave();
                XLog.logDebugFormat(TAG, "toBg: %s", editor.toJsonString());

                // 记录进程重要性原因
                recordImportanceReason();
            }
        }, 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onAnrEvent(long anrTime, String reason, List<ThreadStackEntity> threadsList,
                           ANR_DETECT_TYPE detectType, JSONObject blockInfo) {
        // A null callback makes this event a silent no-op.
        if (exceptionCallback != null) {
            exceptionCallback.onException(anrTime, ExceptionEnum.ANR);
            XLog.logDebug(TAG, "onAnrEvent");
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // Stored with a wall-clock time so onForeground can compare it with LAST_BG_TIME.
        lastCreatedPage = AppUtils.getPageName(activity, null);
        lastCreateTime = System.currentTimeMillis();
        XLog.logDebugFormat(TAG, "onCreate: %s", lastCreatedPage);
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        lastDestroyedPage = AppUtils.getPageName(activity, null);
        lastDestroyTime = System.currentTimeMillis();
        XLog.logDebugFormat(TAG, "onDestroy: %s", lastDestroyedPage);
    }

    @Override
    public void onCrash(String filePath, boolean jniCalled, boolean isJavaCrash) {
        // JAVA_CRASH or NATIVE_CRASH is chosen from isJavaCrash; nothing happens while no callback
        // is set.
        if (exceptionCallback != null) {
            exceptionCallback.onException(System.currentTimeMillis(),
                    isJavaCrash ? ExceptionEnum.JAVA_CRASH : ExceptionEnum.NATIVE_CRASH);
            XLog.logDebugFormat(TAG, "onCrash isJava:%b", isJavaCrash);
        }
    }

    /**
     * Detaches this instance from AppBus foreground, background and lifecycle events, from Snare
     * crash callbacks and from ANR callbacks.
     */
    public void unregisterCallbacks() {
        AppBus.getInstance().unregisterForegroundListener(this, false);
        AppBus.getInstance().unregisterBackgroundListener(this, false);
        AppBus.getInstance().unregisterActivityLifecycleCallbacks(this);
        Snare.getInstance().unregisterCrashCallback(this);
        MetricsAnrManager.getInstance().unregisterAnrCallback(this);
    }

    /**
     * Reads the previous run's persisted snapshot, classifies how it ended, reports it if that run
     * ever went to the background, then resets the state and sets initialized on every path.
     */
    public void onAppInit() {
        delayExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                currentPid = android.os.Process.myPid();
                Context context = ContextProvider.getInstance().getContext();
                StateManager.Editor editor = StateManager.getInstance().getEditorFor(true);
                // -1 defaults mark values the previous run never wrote; a LAST_PID of -1 is
                // treated as a first start.
                long lastPid = editor.getLong(StateKey.LAST_PID, -1L);
                long lastInBg = editor.getLong(StateKey.LAST_IN_BG, -1L);
                long bgToFg = editor.getLong(StateKey.BG_TO_FG_CNT, -1L);
                long bgExpCount = editor.getLong(StateKey.BG_EXP_CNT, -1L);
                long expTime = editor.getLong(StateKey.EXCEPTION_TIME, -1L);
                long lastBgTime = editor.getLong(StateKey.LAST_BG_TIME, -1L);

                // Must run before the pid branch below, which reads lastExitInfo.
                loadExitInfo(context, (int) lastPid);

                // With no recorded exception time, now is used, so the duration below measures up
                // to this start.
                if (expTime == -1L) {
                    expTime = System.currentTimeMillis();
                    editor.put(StateKey.EXCEPTION_TIME, expTime);
                }
                if (lastBgTime != -1L) {
                    // Seconds from the background entry to the exception; for example, an
                    // exception at 1,000,000 ms and a background entry at 400,000 ms store 600.
                    editor.put(StateKey.BG_EXP_DUR, (expTime - lastBgTime) / 1000);
                }
                XLog.logDebugFormat(TAG, "onAppInit: %s", editor.toJsonString());
                // first start
                if (lastPid == -1L) {
                    XLog.logDebug(TAG, "onAppInit: first start");
                    StateManager.getInstance().resetState();
                    initialized = true;
                    return;
                }
                // 是否已经超时
                if (isBgDurationExpired(editor.getLong(StateKey.LAST_BG_TIME, -1L))) {
                    StateManager.getInstance().resetState();
                    XLog.logDebug(TAG, "onAppInit: duration expired");
                    initialized = true;
                    return;
                }
                // cached process recovered
                if (lastPid == currentPid && bgExpCount < 1) {
                    isCachedProcess = true;
                    editor.put(StateKey.EXP_TYPE, ExceptionEnum.PAGE_CLEAR.name());
                    editor.put(StateKey.BG_EXP_CNT, 1);
                }
                String expType = editor.getString(StateKey.EXP_TYPE, "null");
                // Any type other than ANR, a crash or the PAGE_CLEAR set just above becomes FOOM.
                if (!ExceptionEnum.ANR.name().equals(expType) &&
                        !ExceptionEnum.PAGE_CLEAR.name().equals(expType) &&
                        !ExceptionEnum.JAVA_CRASH.name().equals(expType) &&
                        !ExceptionEnum.NATIVE_CRASH.name().equals(expType)) {
                    editor.put(StateKey.EXP_TYPE, ExceptionEnum.FOOM.name());
                }
                // A different pid means the old process ended; only a death while in the
                // background is examined further.
                if (lastPid != currentPid) {
                    if (lastInBg == 1L) {
                        // Without exit info nothing is reported, and the state is reset.
                        if (lastExitInfo == null) {
                            StateManager.getInstance().resetState();
                            initialized = true;
                            return;
                        }
                        // ApplicationExitInfo exists only from API 30 (R), so older devices reset
                        // and return.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            StateManager.getInstance().resetState();
                            initialized = true;
                            return;
                        } else {
                            // A voluntary exit leaves BG_EXP_CNT as it was and still records the
                            // exit details below.
                            if (isVoluntaryExit(lastExitInfo.getReason())) {
                                XLog.logDebug(TAG, "onAppInit: last exit is voluntary.");
                            } else {
                                editor.put(StateKey.BG_EXP_CNT, 1);
                                XLog.logDebug(TAG, "onAppInit: find exception exit");
                            }
                            // getPss is in kilobytes, so dividing by 1024 stores megabytes.
                            editor.put(StateKey.EXP_REASON, lastExitInfo.getReason())
                                    .put(StateKey.APP_PSS, lastExitInfo.getPss() / 1024)
                                    .put(StateKey.IMPORTANCE, lastExitInfo.getImportance())
                                    .put(StateKey.DESCRIPTION, lastExitInfo.getDescription());
                        }
                    } else {
                        XLog.logDebug(TAG, "onAppInit: fg exit");
                    }
                }
                // A negative or zero count means the last run never reached the background, so
                // only the reset below happens.
                if (bgToFg < 1) {
                    XLog.logDebug(TAG, "onAppInit: never enter bg");
                } else {
                    JSONObject stats = editor.getJson();
                    // reportCallback reformats the time fields of stats before upload.
                    BgExceptionReporter.getInstance().report(stats, reportCallback);
                    XLog.logDebugFormat(TAG, "onAppInit: to report: %s", stats.toString());
                }
                StateManager.getInstance().resetState();
                initialized = true;
            }
        }, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * A record held by GlobalKeeper for that pid is preferred; otherwise ExitInfoManager is asked
     * for one entry.
     */
    private void loadExitInfo(Context context, int lastPid) {
        lastExitInfo = GlobalKeeper.getExitInfo(lastPid);
        if (lastExitInfo == null) {
            lastExitInfo = ExitInfoManager.getInstance().getExitInfo(context, lastPid, 1);
        }
    }

    /**
     * User requests, user stops and self exits count as voluntary; any other reason counts as an
     * exception exit.
     */
    private boolean isVoluntaryExit(int reason) {
        return reason == ApplicationExitInfo.REASON_USER_REQUESTED ||
                reason == ApplicationExitInfo.REASON_USER_STOPPED ||
                reason == ApplicationExitInfo.REASON_EXIT_SELF;
    }

    /**
     * Stores why this process was at foreground importance, taken from the first matching
     * running-process entry.
     */
    private void recordImportanceReason() {
        if (importanceCheckDone) {
            return;
        }
        long startTime = SystemClock.uptimeMillis();
        List<ActivityManager.RunningAppProcessInfo> list =
                ProcessUtil.getRunningAppProcesses(ContextProvider.getInstance().getContext());
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : list) {
            if (runningAppProcessInfo != null) {
                // Only this process's own entry, and only while it is at foreground importance, is
                // recorded.
                if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && runningAppProcessInfo.pid == currentPid) {
                    StateManager.Editor editor = StateManager.getInstance().getEditor();
                    editor.put(StateKey.IMPORTANCE_REASON_CODE, runningAppProcessInfo.importanceReasonCode);
                    editor.put(StateKey.IMPORTANCE_REASON_PID, runningAppProcessInfo.importanceReasonPid);
                    ComponentName importanceReasonComponent = runningAppProcessInfo.importanceReasonComponent;
                    // The component may be null, in which case only the code and pid are saved.
                    if (importanceReasonComponent != null) {
                        editor.put(StateKey.IMPORTANCE_REASON_COMPONENT, importanceReasonComponent.getClassName());
                    }
                    editor.scheduleSave();
                    break;
                }
            }
        }
        // For example, a 250 ms lookup sets importanceCheckDone, while a 50 ms lookup allows
        // another check on the next background switch.
        long delta = SystemClock.uptimeMillis() - startTime;
        // stop checking on later background switches if the lookup was slow
        importanceCheckDone = delta > SLOW_THRESHOLD_MS;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    /**
     * Receives the event time in epoch milliseconds and the event kind; onForeground calls it
     * without a null check.
     */
    public interface ExceptionCallback {
        void onException(long time, ExceptionEnum exceptionType);
    }

    public enum ExceptionEnum {
        JAVA_CRASH, NATIVE_CRASH, ANR, FOOM, PAGE_CLEAR, NULL
    }
}
