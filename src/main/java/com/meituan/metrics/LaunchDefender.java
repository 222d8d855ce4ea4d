/*
 * Guards app launches by keeping per-launch state in the stage's SharedPreferences. init checks
 * the Env and decides whether the feature is enabled: it uses the default config on a first start
 * and the stored "enable" flag otherwise. It reads the safe-mode flags, and then, only in the main
 * process and when not pull-alive, installs a crash catcher and copies the previous launch into
 * LastInfo before resetting the stored fields. start must follow a successful init; it drives the
 * stage through file cleaning, counting consecutive failed launches and a corruption check. Ext
 * offers guarded setters that write remote config, the exit reason and identifiers back to the
 * same preferences.
 */
package com.meituan.metrics;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class LaunchDefender {
    /**
     * Snapshot of the previous launch as loadLastInfo read it from preferences before overwriting
     * them; each boolean comes from a stored int where only 1 means true.
     */
    public static class LastInfo {
        public int pid;
        public long defendTime;
        public String exitReason;
        public boolean exceptionOccurred;
        public String exceptionStr;
        public boolean applyPatch;
        public long lastPatchTime;
        public boolean doClean;
        public long timerUpdateTime;
        public long msgPostTime;
        public String freezeDebug;
        public boolean byMetrics;
    }

    /**
     * Facade that checks initialized on every call, so before a successful init the getters return
     * -1 and the setters do nothing; the setters also run only in the main process and are
     * synchronized on the one Ext held by the LaunchDefender.
     */
    public static class Ext {
        private Ext() {
        }

        public void report(String cat, String category, double value, Map<String, String> map) {
            if (LaunchDefender.instance.initialized) {
                getInstance().getEnv().stageInstance().reportEvent(cat, category, value, map);
            }
        }

        public long getInitTime() {
            if (LaunchDefender.instance.initialized) {
                return LaunchDefender.instance.initTime;
            }
            return -1L;
        }

        public int getPullAliveFlag() {
            if (LaunchDefender.instance.initialized) {
                return LaunchDefender.instance.pullAlive ? 1 : 0;
            }
            return -1;
        }

        public synchronized void setDeviceLevel(Constant.DeviceLevelEnum dle) {
            if (LaunchDefender.instance.initialized && Utils.isMainProcess(LaunchDefender.instance.application)) {
                getInstance().saveDeviceLevel(dle);
            }
        }

        public synchronized void setExitReason(String reason) {
            if (LaunchDefender.instance.initialized && Utils.isMainProcess(LaunchDefender.instance.application)) {
                getInstance().setExitReason(reason);
            }
        }

        public synchronized void setHornConfig(Config config) {
            if (LaunchDefender.instance.initialized && Utils.isMainProcess(LaunchDefender.instance.application)) {
                getInstance().setHornConfig(config);
            }
        }

        public synchronized void setUuid(String uuid) {
            if (LaunchDefender.instance.initialized && Utils.isMainProcess(LaunchDefender.instance.application)) {
                getInstance().setUuid(uuid);
            }
        }

        public synchronized void setUserId(String userId) {
            if (LaunchDefender.instance.initialized && Utils.isMainProcess(LaunchDefender.instance.application)) {
                getInstance().setUserId(userId);
            }
        }

        public long getElapsedMillis() {
            if (LaunchDefender.instance.initialized) {
                // Wall-clock time since init started, e.g. initTime 1000 and now 4500 gives 3500.
                return System.currentTimeMillis() - LaunchDefender.instance.initTime;
            }
            return -1L;
        }
    }

    private static volatile LaunchDefender instance;

    private Application application;
    private boolean debug;
    private Env env;
    private long initTime;
    /**
     * Created with the instance, so getExt never returns null, even before init.
     */
    private final Ext ext = new Ext();
    private final LastInfo lastInfo = new LastInfo();
    private String launchId;
    /**
     * True when the preferences have no "first_start" key; every write path in this class puts
     * first_start 0, so it turns false once init has run with the feature enabled or a config has
     * been saved.
     */
    private volatile boolean firstStart;
    private volatile boolean initialized;
    private boolean enabled;
    private boolean pullAlive;
    /**
     * True only when both now_in_safe_mode and enable_safe_mode are stored as 1; setInSafeMode can
     * change it only after init.
     */
    private boolean inSafeMode;

    private LaunchDefender() {
    }

    private void saveDeviceLevel(Constant.DeviceLevelEnum dle) {
        SharedPreferences prefs = this.env.stageInstance().getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("device_level", dle.name());
        // commit writes synchronously, so the level is on disk before the call returns.
        edit.commit();
    }

    private void setExitReason(String reason) {
        // The first reason wins. Once by_metrics is 1, later calls are ignored.
        if (!hasExitReasonSet()) {
            logDebug("Ext Set Exit Reason " + reason);
            // A null reason is stored as "other", the same default loadLastInfo writes;
            // loadLastInfo also resets by_metrics to 2, so the first-wins rule holds once per
            // launch.
            this.env.stageInstance().getPreferences().edit()
                    .putString("reason", reason == null ? "other" : reason)
                    .putInt("by_metrics", 1)
                    .commit();
        }
    }

    /**
     * Persists the remote config only when enabling; booleans are stored as 1 or 2 so that 0, the
     * getInt default, means never set.
     */
    private void setHornConfig(Config config) {
        logDebug("Ext SetHornConfig");
        if (config != null) {
            try {
                boolean enable = config.enable();
                int reportSample = config.reportSample();
                boolean enableClean = config.enableClean();
                boolean enableReportHistoryExitInfo = config.enableReportHistoryExitInfo();
                boolean enableReportTrace = config.enableReportTrace();
                boolean enableReportCorruption = config.enableReportCorruption();
                long recoverMillis = config.recoverMillis();
                long howLongEndMillis = config.howLongEndMillis();

                SharedPreferences.Editor edit = this.env.stageInstance().getPreferences().edit();

                // Read before any change so an on-to-off switch can be told apart from a config
                // that was already off.
                boolean preEnableState = this.env.stageInstance().getPreferences().getInt("enable", 0) == 1;

                if (enable) {
                    // The freeze threshold is raised to at least 5000 and then 1000 is added, e.g.
                    // 3000 gives 6000 and 8000 gives 9000.
                    edit.putInt("enable", enable ? 1 : 2)
                            .putInt("sample", reportSample)
                            .putInt("enable_clean_cache", enableClean ? 1 : 2)
                            .putInt("enable_report_corruption", enableReportCorruption ? 1 : 2)
                            .putInt("enable_history_exit_info", enableReportHistoryExitInfo ? 1 : 2)
                            .putInt("enable_trace", enableReportTrace ? 1 : 2)
                            .putLong("self_recover_millis", recoverMillis)
                            .putLong("how_long_end_millis", howLongEndMillis)
                            .putLong("freeze_threshold_millis", Math.max(config.freezeThresholdMillis(), 5000L) + 1000)
                            .putInt("first_start", 0)
                            .putInt("strict_mode", config.strictMode() ? 1 : 2)
                            .putInt("enable_safe_mode", config.enableSafeMode() ? 1 : 2)
                            .putInt("enable_report_perf", config.report2Perf() ? 1 : 2)
                            .putBoolean("custom_enable_report_fork", config.customEnableReportFork())
                            .putInt("custom_report_count_limit", config.customReportCountLimit())
                            .putInt("custom_report_size_limit", config.customReportSizeLimit())
                            .putString("babel_report_type", config.babelReportType())
                            .commit();
                } else {
                    // Switching from on to off clears every key in this preferences file,
                    // including uuid, user_id and device_level, and then restores first_start 0.
                    // The next init is then not a first start and reads "enable" as 0, i.e.
                    // disabled. If it was already off, nothing is written.
                    if (preEnableState) {
                        edit.clear()
                                .putInt("first_start", 0)
                                .commit();
                        logDebug("开关切换on->off 清理历史数据");
                    }
                }

            } catch (Throwable e) {
                // An exception from any config getter lands here before commit, so none of that
                // config is saved.
                log(Log.getStackTraceString(e));
            }
        }
    }

    private void setUuid(String uuid) {
        logDebug("Ext Set UUID");
        // A null uuid is stored as an empty string.
        this.env.stageInstance().getPreferences().edit().putString("uuid", uuid == null ? "" : uuid).commit();
    }

    private void setUserId(String userId) {
        logDebug("Ext Set UserId");
        this.env.stageInstance().getPreferences().edit().putString("user_id", userId == null ? "" : userId).commit();
    }

    /**
     * Returns false at the first missing piece and logs which one; init then returns without
     * storing the env, so initialized stays false.
     */
    private boolean checkEnvValid(Env env) {
        if (env == null) {
            log("config == null, return");
            return false;
        }
        if (env.defaultConfig() == null) {
            log("env.config() == null, return");
            return false;
        }
        if (TextUtils.isEmpty(env.token())) {
            log("config.token() is empty, return");
            return false;
        }
        if (TextUtils.isEmpty(env.appVersion())) {
            log("config.appVersion() is empty");
            return false;
        }
        if (env.stageInstance() == null) {
            log("env.stage() == null");
            return false;
        }
        if (TextUtils.isEmpty(env.mainActivity())) {
            log("env.mainActivity() is empty");
            return false;
        }
        return true;
    }

    /**
     * Reads the previous launch's values first and then overwrites them with this launch's
     * defaults in one commit; if the order were swapped, LastInfo would see the current launch.
     * Long.MAX_VALUE is the default for the timer and message times when they were never written.
     */
    private void loadLastInfo() {
        SharedPreferences prefs = this.env.stageInstance().getPreferences();
        this.lastInfo.pid = prefs.getInt("pid", -1);
        this.lastInfo.defendTime = prefs.getLong("defend_time", 0);
        this.lastInfo.exceptionOccurred = prefs.getInt("exception_occur", 0) == 1;
        this.lastInfo.exceptionStr = prefs.getString("exception_str", "null");
        this.lastInfo.exitReason = prefs.getString("reason", "null");
        this.lastInfo.applyPatch = prefs.getInt("apply_patch", 0) == 1;
        this.lastInfo.lastPatchTime = prefs.getLong("last_patch_time", 0);
        this.lastInfo.doClean = prefs.getInt("do_clean", 0) == 1;
        this.lastInfo.timerUpdateTime = prefs.getLong("timer_update_time", Long.MAX_VALUE);
        this.lastInfo.msgPostTime = prefs.getLong("msg_post_time", Long.MAX_VALUE);
        this.lastInfo.freezeDebug = prefs.getString("freeze_debug", "");
        this.lastInfo.byMetrics = prefs.getInt("by_metrics", 0) == 1;

        SharedPreferences.Editor edit = prefs.edit();
        long time = System.currentTimeMillis();
        edit.putInt("first_start", 0);
        edit.putInt("pid", Process.myPid());
        edit.putLong("defend_time", time);
        edit.putInt("exception_occur", 2);
        // exception_str is kept when defend_stat is 1, so it survives into the next launch's
        // LastInfo.
        if (prefs.getInt("defend_stat", 0) != 1) {
            edit.putString("exception_str", "null");
        }
        edit.putString("reason", "other");//默认退出原因为other
        edit.putInt("clean_done", 1);
        edit.putInt("do_clean", 2);
        edit.putLong("msg_post_time", time);
        edit.putLong("timer_update_time", time);
        edit.putString("freeze_debug", "null");
        edit.putInt("by_metrics", 2);//默认值2
        edit.commit();
    }

    /**
     * Double-checked locking; the volatile field makes other threads see a fully constructed
     * instance.
     */
    public static LaunchDefender getInstance() {
        if (instance == null) {
            synchronized (LaunchDefender.class) {
                if (instance == null) {
                    instance = new LaunchDefender();
                }
            }
        }
        return instance;
    }

    /**
     * Prints only in debug mode, unlike log, which always prints.
     */
    private void logDebug(String msg) {
        if (debug) {
            System.out.println("LD Main:  \t\t" + msg);
        }
    }

    public void setInSafeMode(boolean inSafeMode) {
        if (this.initialized) {
            this.inSafeMode = inSafeMode;
        }
    }

    /***
     * 启动
     */
    public void start() {
        // Runs only after a successful init and only when enabled; any failure is caught and its
        // stack trace passed to the stage's setAppVersion, so start never throws.
        try {
            if (!this.initialized) {
                log("Start: not init");
                return;
            }
            if (!this.enabled) {
                log("Disable");
                return;
            }
            log("Start+");
            long t1 = System.currentTimeMillis();
            IStage stage = this.env.stageInstance();
            // When the stage reports isDefendEnabled, it calls setAppVersion(null) and skips all
            // later steps.
            if (stage.isDefendEnabled()) {
                stage.setAppVersion(null);
                log("Start: corruption");
                return;
            }
            if (this.debug) {
                stage.startDefend();
            }

            stage.cleanFiles();

            // Read before clearState runs, so the value reflects the state before clearing.
            boolean isDeadCode = stage.isSafeMode();

            stage.clearState();

            //为了统计连续闪退次数
            if (!isDeadCode) {
                // The failure count is compared with cleanThreshold. With a threshold of 3, a
                // count of 2 goes to setLaunchStat, 3 to setExceptionCount and 4 to
                // setDefendStage.
                int deadCount = stage.getLaunchStat();

                logDebug("Start: Failed Count: " + deadCount);
                stage.setSafeModeCount(deadCount);

                int cleanThreshold = getEnv().cleanThreshold();
                if (deadCount < cleanThreshold) {
                    stage.setLaunchStat(deadCount);
                } else if (deadCount == cleanThreshold) {
                    stage.setExceptionCount(deadCount);
                } else {
                    stage.setDefendStage(deadCount);
                }
            }

            // In safe mode stopDefend is skipped.
            if (!this.inSafeMode) {
                stage.stopDefend();
            }

            stage.checkCorruption();
            log("Start-: " + (System.currentTimeMillis() - t1));
        } catch (Throwable e) {
            try {
                this.env.stageInstance().setAppVersion(Log.getStackTraceString(e));
            } catch (Throwable e1) {
                log("Start:report: " + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * initTime is set first, so it is recorded even when a later check fails; initialized becomes
     * true only at the very end.
     */
    public void init(Application application, Env env) {
        try {
            this.initTime = System.currentTimeMillis();
            if (!checkEnvValid(env)) {
                return;
            }
            this.env = env;
            this.application = application;
            this.debug = env.debug();
            this.launchId = UUID.randomUUID().toString();
            this.firstStart = !env.stageInstance().getPreferences().contains("first_start");
            if (this.firstStart) {
                this.enabled = env.defaultConfig().enable();
                logDebug("isFirst");
            } else {
                this.enabled = env.stageInstance().getPreferences().getInt("enable", 0) == 1;
            }

            this.inSafeMode = env.stageInstance().getPreferences().getInt("now_in_safe_mode", 0) == 1;
            // Both flags must be 1; the non-short-circuit & still reads the second preference.
            this.inSafeMode = this.inSafeMode & (env.stageInstance().getPreferences().getInt("enable_safe_mode", 0) == 1);
            int launchExpCount = env.stageInstance().getPreferences().getInt("launch_exp_count", -1);

            if (this.inSafeMode) {
                logDebug("Now in SafeMode");
            }
            // Runs in any process when enabled and the stored count is between 0 and threshold
            // minus 1; -1 is the default and means no count was stored.
            if (this.enabled && launchExpCount != -1 && launchExpCount < getEnv().cleanThreshold()) {
                env.stageInstance().onLaunchFinished();
            }
            // Non-main processes return before initialized is set, so start and every Ext call do
            // nothing there.
            if (!Utils.isMainProcess(application)) {
                log("Not Main Process, Return");
                return;
            }
            if (this.enabled) {
                env.stageInstance().recoverState();
            }
            int alive = Utils.getPullAliveState(application);
            // A non-zero pull-alive state ends init without setting initialized; in safe mode the
            // process kills itself.
            if (alive != 0) {
                this.pullAlive = true;
                log("Pull Alive, Return");
                if (this.inSafeMode) {
                    log("Pull Alive in SafeMode, Kill Self");
                    Process.killProcess(Process.myPid());
                }
                return;
            }
            if (this.enabled) {
                new JavaCrashCatcher().install();
                loadLastInfo();
            }
            log("Init Done: " + (System.currentTimeMillis() - this.initTime));
            this.initialized = true;
        } catch (Throwable e) {
            // Errors are swallowed after handing the stack trace to the stage when one exists, so
            // init never throws.
            try {
                logDebug(Log.getStackTraceString(e));
                if (env.stageInstance() != null) {
                    env.stageInstance().setAppVersion(Log.getStackTraceString(e));
                }
            } catch (Throwable e2) {
            }
        }
    }

    public String getLaunchId() {
        // The fallback applies when init returned before generating a launch id.
        if (TextUtils.isEmpty(this.launchId)) {
            return "empty-launch-id";
        }
        return this.launchId;
    }

    private void log(String msg) {
        System.out.println("LD Main:  \t\t" + msg);
    }

    private boolean hasExitReasonSet() {
        // by_metrics 1 marks that an exit reason was already recorded in this launch.
        return this.env.stageInstance().getPreferences().getInt("by_metrics", 0) == 1;
    }

    public boolean isInSafeMode() {
        return this.inSafeMode;
    }

    public Application getApplication() {
        return this.application;
    }

    public LaunchDefender setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public Env getEnv() {
        return this.env;
    }

    public Ext getExt() {
        return this.ext;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    public boolean isDebug() {
        return this.debug;
    }

    public boolean isFirstStart() {
        return this.firstStart;
    }

    public LastInfo getLastInfo() {
        return this.lastInfo;
    }
}
