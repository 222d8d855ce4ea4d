/*
 * Keeps a per-process record of app and device condition (memory, load, thread and descriptor
 * counts, battery, thermal state, CPU use, version and upgrade) as a JSON object. That object is
 * saved to a .stat file under the app's files directory so that values from an earlier run can be
 * read back. The singleton builds the file path when the class loads. init must then run to mark
 * it started, feed battery and thermal events into GlobalKeeper and create the executor; until
 * then Editor reads return defaults and writes and saves do nothing. resetState clears the tracked
 * values, and startPeriodicUpdate schedules a task that refreshes every group of values and writes
 * the file. All access goes through Editor objects, which lazily load the stored JSON and keep a
 * one-time snapshot of it as loaded.
 */
package com.meituan.metrics.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.meituan.android.common.metricx.Internal;
import com.meituan.android.common.metricx.helpers.ContextProvider;
import com.meituan.android.common.metricx.utils.XLog;
import com.meituan.metrics.sampler.cpu.CpuUsageProviderFactory;
import com.meituan.metrics.util.DeviceUtil;
import com.meituan.metrics.util.FileUtils;
import com.meituan.snare.NativeCrashHandler;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.JsonStorage;
import com.sankuai.common.utils.ProcessUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 后台运行状态管理
 *
 */
public class StateManager {
    private static final String TAG = "Metrics.BgExp";
    /**
     * Appended to the process name to form the file name, so each process of the app keeps its own
     * file.
     */
    private static final String STAT_SUFFIX = ".stat";
    /**
     * Placeholder stored for text-valued keys by resetState, in place of a real JSON null.
     */
    public static final String NULL_VALUE = "null";
    /**
     * Handle of the periodic task; startPeriodicUpdate schedules a new one only while this is null
     * or cancelled, so repeated calls do not stack tasks.
     */
    private ScheduledFuture monitorFuture;

    // key for VmRSS in /proc/self/status
    private static final String VM_RSS_KEY = "VmRSS:";
    /**
     * Line prefixes in /proc/self/status; updateVolatileState strips the matching prefix and
     * parses the rest as an int.
     */
    private static final String FD_SIZE_KEY = "FDSize:";
    private static final String THREADS_KEY = "Threads:";
    private static final String VOLUNTARY_CTX_KEY = "voluntary_ctxt_switches:";
    private static final String NONVOLUNTARY_CTX_KEY = "nonvoluntary_ctxt_switches:";

    /**
     * Marker for unknown or cleared values; getStateMap also uses it as the getter default, so a
     * missing key shows as "-1" or "-1.0".
     */
    public static final int INVALID_VALUE = -1;

    // 当前进程pid
    private int pid = android.os.Process.myPid();

    /**
     * The periodic task first runs 30 s after scheduling, then every 60 s.
     */
    private static final int MONITOR_PERIOD_SEC = 60;
    private static final int MONITOR_INITIAL_DELAY_SEC = 30;

    // 延迟保存时间(ms)
    private static final int SAVE_DELAY_MS = 2000;
    // 1MB 表示的bytes 数
    private static final int BYTES_PER_MB = 1024 * 1024;

    // 线程池
    private ScheduledExecutorService executor;
    // 统计属性的Json
    private volatile JSONObject stateJson;
    // 启动时状态的副本
    private volatile JSONObject secondaryStateJson;

    /**
     * Key passed to JsonStorage for every load and save; stays null if building it in
     * initStateFile fails before assignment.
     */
    private String stateFilePath;
    /**
     * Set by init; Editor operations, resetState and startPeriodicUpdate check it and do nothing
     * or return defaults while it is false.
     */
    private volatile boolean started;
    /**
     * Makes updateStableState do its work once per instance; later calls return at once.
     */
    private volatile boolean stableStateReported;

    public static final boolean ENABLED = true;
    private static final boolean DEBUG_MODE = false;

    /**
     * Created eagerly at class load, so initStateFile runs then and needs ContextProvider to
     * already hold a context.
     */
    private static final StateManager INSTANCE = new StateManager();

    private StateManager() {
        initStateFile();
    }


    public void release() {
    }

    // 更新程序变化状态
    private void updateVolatileState() {
        // Collects parsed values only for the debug log line at the end.
        final StringBuilder sb = new StringBuilder();
        final Editor editor = getInstance().getEditor();
        // Context switch counts are held in an array because the visitor cannot assign to outer
        // locals; they are combined into a ratio after all lines are read.
        final int[] ctxCnt = new int[2];
        // 0: voluntary   1: nonvoluntary
        FileUtils.readLines("/proc/self/status", new FileUtils.LineVisitor() {

            @Override
            public boolean visit(String line) {
                // The value is in kB, so integer division by 1024 gives MB: "VmRSS:  204800 kB"
                // stores 200, and anything under 1024 kB stores 0.
                if (line.startsWith(VM_RSS_KEY)) {
                    String part = line.replace(VM_RSS_KEY, "");
                    part = part.replace("kB", "").trim();
                    int res = Integer.parseInt(part) / 1024;
                    editor.put(StateKey.APP_RSS, res);  // 单位MB

                    sb.append(" ").append(VM_RSS_KEY).append(res);
                } else if (line.startsWith(FD_SIZE_KEY)) {
                    String part = line.replace(FD_SIZE_KEY, "");
                    part = part.trim();
                    int nfd = Integer.parseInt(part);
                    editor.put(StateKey.N_FD, nfd);

                    sb.append(" ").append(FD_SIZE_KEY).append(part);
                } else if (line.startsWith(VOLUNTARY_CTX_KEY)) {
                    // Lines for nonvoluntary switches never reach this branch, because they start
                    // with "n".
                    String part = line.replace(VOLUNTARY_CTX_KEY, "");
                    part = part.trim();
                    ctxCnt[0] = Integer.parseInt(part);

                    sb.append(" ").append(VOLUNTARY_CTX_KEY).append(ctxCnt[0]);
                } else if (line.startsWith(NONVOLUNTARY_CTX_KEY)) {
                    String part = line.replace(NONVOLUNTARY_CTX_KEY, "");
                    part = part.trim();
                    ctxCnt[1] = Integer.parseInt(part);

                    sb.append(" ").append(NONVOLUNTARY_CTX_KEY).append(ctxCnt[1]);
                } else if (line.startsWith(THREADS_KEY)) {
                    // Thread count is stored but not added to the log text.
                    String part = line.replace(THREADS_KEY, "");
                    part = part.trim();
                    int nth = Integer.parseInt(part);
                    editor.put(StateKey.N_THREADS, nth);
                }

                // 读取下一行
                return true;
            }
        });

        // Stores the nonvoluntary share in percent, rounded: 300 voluntary and 100 nonvoluntary
        // give 100/400*100 = 25.0. If either count is 0 or missing, nothing is written and the
        // earlier ratio stays.
        if (ctxCnt[0] != 0 && ctxCnt[1] != 0) {
            // 计算占比
            double res = Math.round(ctxCnt[1] * 1.0 / (ctxCnt[0] + ctxCnt[1]) * 100);
            sb.append(" ");
            sb.append("switch_ratio:");
            sb.append(res);
            editor.put(StateKey.NON_VOLUNTARY_CTX_SWITCH, res);
        }

        // 获取PSS
        long appPssMB = GlobalKeeper.getMemoryInfo().getTotalPss()   // kB
                / 1024;    // mB
        // Put before the system-info parse, so it stays in memory even if that parse fails.
        editor.put(StateKey.APP_PSS, appPssMB);


        // 获取系统状态
        String sysInfoStr = NativeCrashHandler.sysInfo();
        JSONObject json;
        try {
            // Any failure from here, including a sysInfo string that is not valid JSON, skips
            // device memory, load, update time and the save; values already put above stay in
            // memory until a later save.
            json = new JSONObject(sysInfoStr);
            double loadAvg1 = json.optDouble("loadAvg1", -1);
            double loadAvg5 = json.optDouble("loadAvg5", -1);
            double loadAvg15 = json.optDouble("loadAvg15", -1);
            // Rounds to two decimals: 1.2345 becomes round(123.45) = 123, then 1.23. A missing key
            // stays -1.0.
            loadAvg1 = Math.round(loadAvg1 * 100) / 100.0;
            loadAvg5 = Math.round(loadAvg5 * 100) / 100.0;
            loadAvg15 = Math.round(loadAvg15 * 100) / 100.0;

            // A missing freeKb falls back to "-1024", which divides to -1, matching INVALID_VALUE;
            // 524288 kB gives 512 MB.
            long sysFreeMem = Long.valueOf(json.optString("freeKb", "-1024")) / 1024;
            // Dividing by BYTES_PER_MB treats the value read as bytes and gives MB.
            long availMem = DeviceUtil.readMemInfo("MemAvailable:") / BYTES_PER_MB;

            // The available figure stored is the MemAvailable value, which already counts free memory.
            editor.put(StateKey.PHONE_FREE_MEM, sysFreeMem)
                    .put(StateKey.PHONE_AVAILABLE_MEM, availMem)
                    .put(StateKey.LOAD_AVG_1, loadAvg1)
                    .put(StateKey.LOAD_AVG_5, loadAvg5)
                    .put(StateKey.LOAD_AVG_15, loadAvg15);

            // scheduleSave writes the file about 2 s later on the executor thread.
            editor.put(StateKey.UPDATE_TIME, System.currentTimeMillis())
                    .scheduleSave();

            XLog.logDebugFormat(TAG,
                    "update volatile state: pss:%dMB free:%dMB availMem:%dMB loadAvg1:%s loadAvg5:%s loadAvg15:%s%s",
                    appPssMB, sysFreeMem, availMem, loadAvg1, loadAvg5, loadAvg15, sb.toString());
        } catch (Throwable ignored) {

        }
    }

    private void initStateFile() {
        Context context = ContextProvider.getInstance().getContext();
        try {
            File filesDir = context.getFilesDir();
            StringBuilder stringBuilder = new StringBuilder(filesDir.getAbsolutePath());
            stringBuilder.append("/").append("tombstone")
                    .append("/").append(ProcessUtils.getCurrentProcessName())
                    .append(STAT_SUFFIX);
            stateFilePath = stringBuilder.toString();
            File file = new File(stateFilePath);

            // Errors from any step are caught and only logged; if one happens before the path is
            // assigned, stateFilePath stays null.
            if (!file.exists()) {
                file.createNewFile();
            }
            XLog.logDebugFormat(TAG, "StateManager stateKey:%s", stateFilePath);
        } catch (Throwable e) {
            XLog.logDebugFormat(TAG, "StateManager exception", e.getMessage());
        }

    }


    // 更新事件驱动状态
    private void updateEventDrivenState() {
        // Reads what the listeners registered in init last wrote to GlobalKeeper; puts them but
        // leaves saving to the caller.
        int thermalStatus = GlobalKeeper.thermalStatus;
        int batLevel = GlobalKeeper.batteryLevel;
        int temperature = GlobalKeeper.batteryTemperature;
        getEditor().put(StateKey.PHONE_BATTERY_LEVEL, batLevel)
                .put(StateKey.PHONE_THERMAL_STATE, thermalStatus)
                .put(StateKey.PHONE_BATTERY_TEMPERATURE, temperature);

        XLog.logDebugFormat(TAG,
                "update event driven state: thermal:%d batLev:%d temperature:%d",
                thermalStatus, batLevel, temperature);
    }

    /**
     * 更新CPU使用率
     */
    private void updateCpuUsage() {
        try {
            // Scaled by 100 and truncated: 0.127 gives 12. On failure the previous APP_CPU_USAGE
            // stays.
            int appCpu = (int) (CpuUsageProviderFactory.create().getCpuUsage() * 100);   // 0~100%
            getEditor().put(StateKey.APP_CPU_USAGE, appCpu);
        } catch (Throwable e) {
            // 忽略异常
        }
    }



    // 更新数据版本和升级状态
    private void updateStableState() {
        if (stableStateReported) { // 上报过则不再上报
            return;
        }
        // Divided by BYTES_PER_MB, like MemAvailable, to give MB.
        long phoneMemTotal = DeviceUtil.readMemInfo("MemTotal:") / BYTES_PER_MB;
        String appVersion = Internal.getInstance().getAppVersion();

        //更新版本信息
        //应用升级
        Editor editor = getEditor();
        editor.put(StateKey.PHONE_TOTAL_MEM, phoneMemTotal)
                .put(StateKey.APP_VERSION, appVersion)
                .put(StateKey.LAST_PID, pid);
        // 1 when the current version differs from the one in the load-time snapshot, including
        // when none was stored ("" default), else 0. The snapshot is a separate copy, so the
        // APP_VERSION just put into the live state does not affect this.
        int appUpgrade = 0;
        {
            String originVersion = getEditorFor(true).getString(StateKey.APP_VERSION, "");
            appUpgrade = appVersion.equals(originVersion) ? 0 : 1;
        }
        editor.put(StateKey.APP_UPGRADE, appUpgrade);

        stableStateReported = true;
        XLog.logDebugFormat(TAG,
                "update stable state: totalMem:%d upgrade:%d pid:%d version:%s",
                 phoneMemTotal, appUpgrade, pid, appVersion);
    }

    // 删除文件
    public void deleteStateFile() {
        try {
            // Removes only the file; the in-memory state is untouched and errors are swallowed.
            File file = new File(stateFilePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Throwable e) {

        }
    }

    // 更新属性并返回editor
    public Editor refreshEditor() {
        // Takes a fresh memory and load reading, then marks app CPU as invalid, so the returned
        // Editor carries no CPU figure until the periodic task writes one again.
        updateVolatileState();
        getEditor().put(StateKey.APP_CPU_USAGE, StateManager.INVALID_VALUE);
        return getEditor();
    }

    /**
     * 刷新并返回当前状态的主要字段
     */
    public Map<String, String> getStateMap() {
        // Values are stringified by concatenation; before init every entry is a default, because
        // the getters return them.
        Editor editor = refreshEditor();
        Map<String, String> result = new HashMap<>();

        result.put(StateKey.getKeyName(StateKey.APP_PSS), editor.getLong(StateKey.APP_PSS, INVALID_VALUE) + "");
        result.put(StateKey.getKeyName(StateKey.APP_RSS), editor.getLong(StateKey.APP_RSS, INVALID_VALUE) + "");
        result.put(StateKey.getKeyName(StateKey.PHONE_AVAILABLE_MEM), editor.getLong(StateKey.PHONE_AVAILABLE_MEM, INVALID_VALUE) + "");
        result.put(StateKey.getKeyName(StateKey.LOAD_AVG_1), editor.getDouble(StateKey.LOAD_AVG_1, INVALID_VALUE) + "");
        result.put(StateKey.getKeyName(StateKey.LOAD_AVG_5), editor.getDouble(StateKey.LOAD_AVG_5, INVALID_VALUE) + "");
        result.put(StateKey.getKeyName(StateKey.LOAD_AVG_15), editor.getDouble(StateKey.LOAD_AVG_15, INVALID_VALUE) + "");

        result.put(StateKey.getKeyName(StateKey.NON_VOLUNTARY_CTX_SWITCH), editor.getDouble(StateKey.NON_VOLUNTARY_CTX_SWITCH, INVALID_VALUE) + "");
        result.put(StateKey.getKeyName(StateKey.N_THREADS), editor.getLong(StateKey.N_THREADS, INVALID_VALUE) + "");
        result.put(StateKey.getKeyName(StateKey.N_FD), editor.getLong(StateKey.N_FD, INVALID_VALUE) + "");

        result.put(StateKey.getKeyName(StateKey.APP_UPGRADE), editor.getLong(StateKey.APP_UPGRADE, INVALID_VALUE) + "");


        result.put(StateKey.getKeyName(StateKey.PHONE_BATTERY_LEVEL), editor.getLong(StateKey.PHONE_BATTERY_LEVEL, INVALID_VALUE) + "");
        result.put(StateKey.getKeyName(StateKey.PHONE_BATTERY_TEMPERATURE), editor.getLong(StateKey.PHONE_BATTERY_TEMPERATURE, INVALID_VALUE) + "");

        return result;
    }

    /**
     * Each call registers another thermal listener and battery receiver and replaces the executor,
     * so calling it twice leaves two sets of listeners.
     */
    public synchronized void init() {
        started = true;
        Context context = ContextProvider.getInstance().getContext();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // addThermalStatusListener exists only from API 29 (Q); on older devices thermal status is
        // not updated here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            powerManager.addThermalStatusListener(new PowerManager.OnThermalStatusChangedListener() {
                @Override
                public void onThermalStatusChanged(int i) {
                    GlobalKeeper.thermalStatus = i;
                    XLog.logDebugFormat(TAG, "thermal status: %d", i);
                }
            });
        }
        // ACTION_BATTERY_CHANGED is sticky, so the receiver also gets the current battery state
        // right after registering.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    int level = intent.getIntExtra("level", 0);
                    // The extra is in tenths of a degree Celsius: 365 becomes 36. Missing extras
                    // give 0.
                    int temperature = intent.getIntExtra("temperature", 0) / 10;

                    GlobalKeeper.batteryLevel = level;
                    GlobalKeeper.batteryTemperature = temperature;
                }
            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // One thread runs both delayed saves and the periodic task, so they never overlap.
        executor = Jarvis.newSingleThreadScheduledExecutor("metricx-delay-task");
    }

    /**
     * 重置状态，只有init后才有用
     */
    public synchronized void resetState() {
        if (!started) {
            return;
        }
        // Stable values are written first; then the changing values go back to -1, -1.0, "null" or
        // the NULL exception type and the counters to 0, and the file is written about 2 s later.
        updateStableState();
        Editor editor = getEditor();

        editor.put(StateKey.LAST_IN_BG, INVALID_VALUE)
                .put(StateKey.LAST_BG_TIME, INVALID_VALUE)
                .put(StateKey.BG_EXP_CNT, 0)
                .put(StateKey.BG_TO_FG_CNT, 0)

                .put(StateKey.PHONE_THERMAL_STATE, INVALID_VALUE)
                .put(StateKey.PHONE_BATTERY_TEMPERATURE, INVALID_VALUE)
                .put(StateKey.PHONE_BATTERY_LEVEL, INVALID_VALUE)

                .put(StateKey.APP_CPU_USAGE, INVALID_VALUE)
                .put(StateKey.PHONE_CPU_USAGE, INVALID_VALUE)

                .put(StateKey.PHONE_FREE_MEM, INVALID_VALUE)
                .put(StateKey.PHONE_AVAILABLE_MEM, INVALID_VALUE)
                .put(StateKey.APP_PSS, INVALID_VALUE)
                .put(StateKey.APP_RSS, INVALID_VALUE)

                .put(StateKey.IMPORTANCE, INVALID_VALUE)
                .put(StateKey.EXP_REASON, INVALID_VALUE)
                .put(StateKey.DESCRIPTION, NULL_VALUE)
                .put(StateKey.APP_LAST_PAGE, NULL_VALUE)
                .put(StateKey.UPDATE_TIME, INVALID_VALUE)
                .put(StateKey.EXCEPTION_TIME, INVALID_VALUE)
                .put(StateKey.EXP_TYPE, StateChangeMonitor.ExceptionEnum.NULL.name())
                .put(StateKey.BG_EXP_DUR, INVALID_VALUE)
                .put(StateKey.LOAD_AVG_1, -1.0)
                .put(StateKey.LOAD_AVG_5, -1.0)
                .put(StateKey.LOAD_AVG_15, -1.0)
                .put(StateKey.N_THREADS, INVALID_VALUE)
                .put(StateKey.N_FD, INVALID_VALUE)
                .put(StateKey.NON_VOLUNTARY_CTX_SWITCH, -1.0)
                .scheduleSave();

        XLog.logDebugFormat(TAG, "resetState: %s", editor.toJsonString());
    }

    /**
     * 启动定期更新 task 用于监控状态变化
     */
    public synchronized void startPeriodicUpdate() {
        //若未进行初始化则退出
        if (!started) {
            return;
        }

        if (monitorFuture == null || monitorFuture.isCancelled()) {
            XLog.logDebug(TAG, "StateManager start monitor...");
            monitorFuture = executor.scheduleAtFixedRate(new Runnable() {

                @Override
                public void run() {
                    // Order per run: stable values (first run only), battery and thermal, memory
                    // and load, CPU, then an immediate save. updateVolatileState also queues a
                    // delayed save, so the file is written again about 2 s later.
                    updateStableState();
                    updateEventDrivenState();
                    updateVolatileState();
                    updateCpuUsage();
                    getEditor().saveNow();
                }

            }, MONITOR_INITIAL_DELAY_SEC, MONITOR_PERIOD_SEC, TimeUnit.SECONDS);


        }
    }

    public static StateManager getInstance() {
        return INSTANCE;
    }

    /**
     * Each call returns a new Editor on the live state; Editors hold no values, so many can be
     * used at once.
     */
    public Editor getEditor() {
        return new Editor(false);
    }

    /**
     * Passing true gives an Editor on the snapshot taken at first load, the values as they were in
     * the file; saves through it are skipped.
     */
    public Editor getEditorFor(boolean original) {
        return new Editor(original);
    }


    public class Editor {

        /**
         * false selects stateJson, true selects secondaryStateJson.
         */
        private boolean useSecondary;

        /**
         * Skips the lazy load and snapshot; if no other Editor has loaded the state, reads return
         * defaults and writes are logged and dropped.
         */
        public Editor() {

        }

        public Editor(boolean useSecondary) {
            this.useSecondary = useSecondary;
            // 对stateJson进行迟加载
            if (StateManager.this.started && StateManager.this.stateJson == null) {
                synchronized (StateManager.this) {
                    if (stateJson == null) {
                        try {
                            String stateStr = JsonStorage.get(ContextProvider.getInstance().getContext(), stateFilePath);
                            if (TextUtils.isEmpty(stateStr)) {
                                stateStr = "{}";
                            }
                            stateJson = new JSONObject(stateStr);
                        } catch (Throwable e) {
                            stateJson = null;
                            XLog.logDebug(TAG, "Editor Exception " + e.getMessage());
                        }
                    }
                }
            }
            // 备份 非线程安全
            if (StateManager.this.started && secondaryStateJson == null) {
                // The first Editor after init copies the live state before any put can go through
                // it. If loading failed, the copy is an empty object and, being non-null, is not
                // taken again.
                secondaryStateJson = copyJson(false);
            }
        }

        /**
         * Deep copy by serialising and reparsing under the lock; a null source or parse error
         * gives an empty object.
         */
        private JSONObject copyJson(boolean paramSecondary) {
            synchronized (StateManager.this) {
                JSONObject stateJsonCopy = new JSONObject();
                try {
                    JSONObject src = paramSecondary ? secondaryStateJson : stateJson;
                    String jsonStr = src.toString();
                    stateJsonCopy = new JSONObject(jsonStr);
                } catch (Throwable e) {
                    XLog.logDebug(TAG, "jsonObjectCopy exception " + e.getMessage());
                }
                return stateJsonCopy;
            }
        }

        /**
         * 延迟2s保存
         */
        public void scheduleSave() {
            // Each call queues its own write, which takes the live state as it is when it runs, so
            // puts made in the meantime are included.
            if (!started || useSecondary) {
                return;
            }
            executor.schedule(new Runnable() {

                @Override
                public void run() {
                    synchronized (StateManager.this) {
                        JsonStorage.put(ContextProvider.getInstance()
                                .getContext(), stateFilePath, stateJson.toString());
                    }

                }
            }, SAVE_DELAY_MS, TimeUnit.MILLISECONDS);
        }

        /**
         * Writes on the calling thread, and only if the state was loaded.
         */
        public void saveNow() {
            if (!started || useSecondary) {
                return;
            }
            synchronized (StateManager.this) {
                if (stateJson != null) {
                    JsonStorage.put(ContextProvider.getInstance().getContext(), stateFilePath, stateJson.toString());
                }
            }
        }


        /**
         * Returns "{}" before init or when the selected state is null.
         */
        public String toJsonString() {
            if (!started) {
                return "{}";
            }
            try {
                JSONObject src = useSecondary ? secondaryStateJson : stateJson;
                return src.toString();
            } catch (Throwable e) {
                return "{}";
            }
        }


        /**
         * Returns a boxed Double or the default; optDouble also gives the default when the stored
         * value is not numeric.
         */
        public Object getDouble(StateKey key, double defaultValue) {
            if (!started) {
                return defaultValue;
            }
            synchronized (StateManager.this) {
                try {
                    JSONObject src = useSecondary ? secondaryStateJson : stateJson;
                    return src.optDouble(StateKey.getKeyName(key), defaultValue);
                } catch (Throwable e) {
                    XLog.logDebug(TAG, "optLong exception " + e.getMessage());
                    return defaultValue;
                }
            }
        }

        /**
         * Stored doubles are truncated: 12.7 comes back as 12.
         */
        public long getLong(StateKey key, long defaultValue) {
            if (!started) {
                return defaultValue;
            }
            synchronized (StateManager.this) {
                try {
                    JSONObject src = useSecondary ? secondaryStateJson : stateJson;
                    return src.optLong(StateKey.getKeyName(key), defaultValue);
                } catch (Throwable e) {
                    XLog.logDebug(TAG, "optLong exception " + e.getMessage());
                    return defaultValue;
                }
            }
        }

        /**
         * Non-string values come back in their string form.
         */
        public String getString(StateKey key, String defaultValue) {
            if (!started) {
                return defaultValue;
            }
            synchronized (StateManager.this) {
                try {
                    JSONObject src = useSecondary ? secondaryStateJson : stateJson;
                    return src.optString(StateKey.getKeyName(key), defaultValue);
                } catch (Throwable e) {
                    XLog.logDebugWithThrowable(TAG, "optString exception ", e);
                    return defaultValue;
                }
            }
        }

        /**
         * Returns this for chaining. Writes to the snapshot change only the copy and are never
         * saved; failures such as an unloaded state are logged and dropped.
         */
        public Editor put(StateKey key, Object value) {
            if (!started) {
                return this;
            }
            synchronized (StateManager.this) {
                try {
                    JSONObject src = useSecondary ? secondaryStateJson : stateJson;
                    src.put(StateKey.getKeyName(key), value);
                } catch (Throwable e) {
                    XLog.logDebug(TAG, "put exception " + e.getMessage());
                }
                return this;
            }
        }

        /**
         * Returns a copy, so changes to it do not reach the stored state.
         */
        public JSONObject getJson() {
            return copyJson(useSecondary);
        }
    }

    public synchronized boolean isStarted() {
        return started;
    }


}
