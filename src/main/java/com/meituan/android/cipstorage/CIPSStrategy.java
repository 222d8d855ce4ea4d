/*
 * Decides how aggressively app storage is cleaned for the current user and reports download and
 * clean metrics. The user is first classified: the storage-sensitive experiment state, a
 * low-frequency-and-low-storage flag and a config-driven variant of that flag. Each classification
 * is computed from values in a shared CIPStorageCenter instance and cached in volatile statics;
 * the daily flags also persist a timestamp so a stored result is reused while it falls on the same
 * epoch day. These classifications choose an LRUConfig: a server-sent business config is tried
 * first, otherwise LRUConfig.LocalDefault supplies one. Businesses register cleaners and one-touch
 * handlers, and triggerActiveClean runs the handlers on a background thread. Download and clean
 * reports post recorder updates to an IO runner and metric events to a background runner, and both
 * are gated by the enabled flag.
 */
package com.meituan.android.cipstorage;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.cipstorage.utils.CIPSMetricsUtil;
import com.meituan.android.cipstorage.utils.Logger;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储治理：策略管理 + 埋点上报
 */
public class CIPSStrategy {

    /**
     * 埋点 Category
     */

    private static final String FILE_DOWNLOAD_EVENT = "cipsm.filedownload";
    /**
     * Metric category for the one-touch clean event, reported with the summed cleaned size as its
     * value.
     */
    private static final String ONE_TOUCH_CLEAN_EVENT = "cipsm.onetouchclean";
    /**
     * Metric category for successfully removed files of an LRU clean; failures go to the separate
     * category below.
     */
    private static final String LRU_CLEAN_EVENT = "cipsm.lruclean";
    private static final String LRU_CLEAN_FAILED_EVENT = "cipsm.lruclean.failed";

    /**
     * Tag key whose value is the business key string on download and clean events.
     */
    static final String FRAMEWORK_KEY = "framework";

    //清理策略埋点key
    private static final String CLEAN_STRATEGY_KEY = "clean_strategy";

    //存储治理用户分类埋点key
    static final String USER_STORAGE_TYPE_KEY = "user_storage_type";

    //存储治理实验通道
    private static final String STORAGE_SENSITIVE_CLEAN = "StorageSensitive_Clean";

    //默认值
    private static final String DEFAULT_VALUE = "default";

    /**
     * 埋点Key
     */

    public static final String AUTO_CLEAN_AB_TEST_KEY = "autoCleanABTestKey";

    /**
     * Public tag key for a total size.
     */
    public static final String TOTAL_SIZE_KEY = "total_size";

    /**
     * 存储
     */
    private static final String FREQUENCY_TIMESTAMP_KEY = "frequency_timestamp";

    /**
     * Persisted result of isLowFreqAndStorage; it is reused only while the paired timestamp key
     * falls on the same epoch day.
     */
    private static final String LOW_FREQ_AND_STORAGE_KEY = "isLowFreqAndStorage";

    /**
     * Epoch-millisecond time at which the flag above was last computed.
     */
    private static final String LOW_FREQ_AND_STORAGE_TIMESTAMP_KEY = "isLowFreqAndStorage_timestamp";

    /**
     * Persisted result of isLowFreqAndStorageTrans, kept under the same same-day rule as the keys
     * above.
     */
    private static final String LOW_FREQ_AND_STORAGE_TRANS_KEY = "isLowFreqAndStorageTrans";

    /**
     * Computation time of the trans flag above.
     */
    private static final String LOW_FREQ_AND_STORAGE_TRANS_TIMESTAMP_KEY = "isLowFreqAndStorageTrans_timestamp";

    /**
     * Same value as ONE_TOUCH_CLEAN_MARK, so a caller can compare getOneTouchState() against it.
     */
    public static final int ONE_TOUCH_CLEAN_STATE = 999;

    /**
     * Stored active-day count, read with -1 when absent; both low-frequency checks compare it
     * against a limit.
     */
    protected static final String ACTIVE_DAYS_KEY = "active_days";

    /**
     * Stored number of days since first use, read with -1 when absent; values below 30 rule out
     * the low-frequency flag.
     */
    protected static final String DAYS_SINCE_FIRST_USE_KEY = "days_since_first_use";

    /**
     * 存储敏感实验状态Key
     */
    public static final String STORAGE_SENSITIVE_KEY = "storageSensitive";

    /**
     * 本地存储的ArenaKey
     */
    public static final String AB_ARENA_KEY = "ab_arena_key";

    //活跃天数上限
    private static final int ACTIVE_DAYS_LIMIT = 5;
    //默认剩余存储比例
    private static final double DEFAULT_STORAGE_PERCENT = 0.2;

    /**
     * Storage key for the recent active game count; it also names the threshold field read from
     * the remote config JSON.
     */
    public static final String LAST_ACTIVE_GAME_COUNT_KEY = "last_active_game_count";
    public static final String LAST_ACTIVE_GAME_COUNT_TIMESTAMP_KEY = "last_active_game_count_timestamp";

    /**
     * Numeric framework ids; as decimal strings they are business keys in
     * LocalDefault.CONFIGS_BY_KEY, except type 5, which getLocalDefault handles on its own.
     */
    public static final int FRAMEWORK_TYPE_1 = 1;
    public static final int FRAMEWORK_TYPE_2 = 2;
    public static final int FRAMEWORK_TYPE_3 = 3;
    public static final int FRAMEWORK_TYPE_4 = 4;
    public static final int FRAMEWORK_TYPE_5 = 5;
    public static final int FRAMEWORK_TYPE_6 = 6;

    /**
     * Source-only marker with no declared values, so it adds no compile-time or runtime check.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CIPSFramework {
    }

    private static final int PRIVATE_TYPE_NONE = 0;
    private static final int PRIVATE_TYPE_ONE = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CIPSCleanFailedType {
    }

    private static final int CLEAN_TYPE_NONE = 0;
    private static final int CLEAN_TYPE_ONE = 1;

    /**
     * Strategy codes held by LRUConfig.strategy; each one maps from a strategy string in the
     * four-argument LRUConfig constructor.
     */
    public static final int CLEAN_STRATEGY_MAX_SIZE = 4;
    public static final int CLEAN_STRATEGY_DURATION = 5;
    public static final int CLEAN_STRATEGY_DURATION_SIZE = 6;
    /**
     * oneTouchState takes this value while a one-touch clean is pending; shouldDisablePredownload
     * then blocks predownload.
     */
    private static final int ONE_TOUCH_CLEAN_MARK = 999;

    static final String TAG = "CIPSStrategy";

    /**
     * User classes; getUserStorageType returns one of NONE, LOW_FREQ or AB_CONTROL.
     */
    public static final int USER_TYPE_NONE = 0;
    public static final int USER_TYPE_LOW_FREQ = 1;
    public static final int USER_TYPE_AB_CONTROL = 2;
    public static final int USER_TYPE_OTHER = 3;

    /**
     * Millisecond length of a day; dividing an epoch timestamp by it gives the day number used in
     * the same-day cache checks.
     */
    static final long ONE_DAY_MILLIS = 86400000L;

    /**
     * Size threshold of 10240; reportLruClean passes clean results to the exception reporter only
     * when the resolved config's maxSize is below it, so MAX_DEFAULT (10240) never triggers it.
     */
    private static final int MAX_LRU_SIZE_LIMIT = 10 * 1024;
    /**
     * Retention duration of the catch-all MAX_DEFAULT config.
     */
    private static final int MAX_DURATION_DAYS = 365;

    // 下载/清理数据记录器
    private static final RepetitiveDownloadRecorder recorder = new RepetitiveDownloadRecorder();

    /**
     * Master switch turned on by enable(); while false, one-touch registration and both reporting
     * paths return early and LRU resolution returns MAX_DEFAULT.
     */
    static boolean enabled = false;

    /**
     * In-memory low-frequency flag; once set it is returned without recomputation, and
     * setLowFreqAndStorageOverride can replace it.
     */
    private static volatile Boolean lowFreqAndStorageCache = null;

    /**
     * In-memory trans flag, filled only when the trans config is enabled.
     */
    private static volatile Boolean lowFreqAndStorageTransCache = null;

    /**
     * Raw storage-sensitive state string, loaded lazily from storage or set by
     * setStorageSensitiveValue.
     */
    private static volatile String storageSensitiveCache = null;

    /**
     * Result of isStrategyEnabled, read once per process and then reused by
     * getStorageSensitiveState.
     */
    private static volatile Boolean strategyEnabledCache = null;

    /**
     * Arena key, either loaded lazily or set by setArenaKey; it holds DEFAULT_VALUE whenever
     * setArenaKey ran while the sensitive experiment was active.
     */
    private static volatile String arenaKeyCache = null;

    /**
     * One-touch clean handlers keyed by business id; reportOneTouchClean calls each of them in
     * turn.
     */
    private static final ConcurrentHashMap<Integer, Callable<LRUCleanData>> oneTouchHandlers = new ConcurrentHashMap<>();

    /**
     * Starts at 0, becomes ONE_TOUCH_CLEAN_MARK when triggerActiveClean takes the one-touch path,
     * and becomes CLEAN_STRATEGY_MAX_SIZE after the next LRU clean report passes its guards.
     */
    private volatile static int oneTouchState = 0;

    /**
     * 判断是否为低频用户
     */
    public static boolean isLowFreqUser(Context context) {
        // True only outside the experiment control group (state 2) and only when the
        // low-frequency-and-storage flag holds.
        return getUserStorageType(context) == USER_TYPE_LOW_FREQ;
    }

    public static boolean isLowFreqUser() {
        return getDefaultUserStorageType() == USER_TYPE_LOW_FREQ;
    }

    public static int getDefaultUserStorageType() {
        // A null context makes getUserStorageType fall back to the application context.
        return getUserStorageType(null);
    }

    /**
     * The in-memory cache wins first, then a persisted result from the same day, then a fresh
     * computation that is persisted with the current time.
     */
    private static boolean isLowFreqAndStorage(Context context) {
        if (lowFreqAndStorageCache == null) {
            // Returns false without caching, so a later call that has a context still computes the
            // flag.
            if (context == null) {
                return false;
            }

            CIPStorageCenter mtPlatformStorage = CIPStorageCenter.instance(CIPSMetricsContext.appContext, "mtplatform_cipsMetrics");
            long now = System.currentTimeMillis();
            long iCacheTs = mtPlatformStorage.getLong(LOW_FREQ_AND_STORAGE_TIMESTAMP_KEY, 0L);
            // Day numbers compared: now 1,700,000,000,000 ms gives day 19675, while the 0 default
            // gives day 0, so a first run always recomputes.
            if (now / ONE_DAY_MILLIS == iCacheTs / ONE_DAY_MILLIS) {
                //同一天
                return lowFreqAndStorageCache = mtPlatformStorage.getBoolean(LOW_FREQ_AND_STORAGE_KEY, false);
            }

            // Without a first-open timestamp nothing is cached or persisted, so the check repeats
            // on every call until one is stored.
            long firstOpenTimestamp = mtPlatformStorage.getLong(FREQUENCY_TIMESTAMP_KEY, -1L);
            if (firstOpenTimestamp == -1) {
                return false;
            }

            int activeDays = mtPlatformStorage.getInteger(ACTIVE_DAYS_KEY, -1);
            long daysSinceFirstUse = mtPlatformStorage.getLong(DAYS_SINCE_FIRST_USE_KEY, -1L);
            // 非低频用户
            if (activeDays < 0 || activeDays >= ACTIVE_DAYS_LIMIT || daysSinceFirstUse < 30) {
                lowFreqAndStorageCache = Boolean.FALSE;
            }

            if (lowFreqAndStorageCache == null) {
                // Storage test, run only for users still undecided: with 64 GB total the threshold
                // is 7.68 GB, and 5 GB available gives true.
                double remainStorePercent = 0.12;
                lowFreqAndStorageCache = getAvailableStorage() < (remainStorePercent * getTotalStorage());
            }

            // Persists the result and the time so that same-day calls, including calls in later
            // processes, read it back instead of recomputing.
            mtPlatformStorage.setLong(LOW_FREQ_AND_STORAGE_TIMESTAMP_KEY, now);
            mtPlatformStorage.setBoolean(LOW_FREQ_AND_STORAGE_KEY, lowFreqAndStorageCache);
        }
        return lowFreqAndStorageCache;
    }

    /**
     * Passes the application context, so the context-null early return applies only when the
     * metrics context has none.
     */
    public static boolean isLowFreqAndStorageUser() {
        return isLowFreqAndStorage(CIPSMetricsContext.appContext);
    }

    public static long getAvailableStorage() {
        // Measures the internal data partition through StatFs; getTotalStorage below measures the
        // same partition.
        return FileUtil.getAvailableBytes(new StatFs(Environment.getDataDirectory().getPath()));
    }

    public static long getTotalStorage() {
        return FileUtil.getTotalBytes(new StatFs(Environment.getDataDirectory().getPath()));
    }

    /**
     * 是否低频低存储用户(按下发的转化配置判断)
     */
    public static boolean isLowFreqAndStorageTrans() {
        long storageSensitiveState = getStorageSensitiveState();
        // Control group users (state 2) are never flagged, and this is checked before the cache so
        // a cached true cannot leak through.
        if (storageSensitiveState == 2) {
            return false;
        }
        if (lowFreqAndStorageTransCache == null) {
            LflsTransConfig lflsTransConfig = CIPSMetricsContext.strategyController.getLflsTransConfig();
            // A missing or disabled trans config returns false without caching, so a later enabled
            // config takes effect within the process.
            if (lflsTransConfig == null || !lflsTransConfig.enabled) {
                return false;
            }
            CIPStorageCenter mtPlatformStorage = CIPStorageCenter.instance(CIPSMetricsContext.appContext, "mtplatform_cipsMetrics");
            long now = System.currentTimeMillis();
            long iCacheTs = mtPlatformStorage.getLong(LOW_FREQ_AND_STORAGE_TRANS_TIMESTAMP_KEY, 0L);
            // Same-day reuse of the persisted trans result, following the same day-number rule as
            // isLowFreqAndStorage.
            if ((now / ONE_DAY_MILLIS) == (iCacheTs / ONE_DAY_MILLIS)) {
                //同一天
                return lowFreqAndStorageTransCache = mtPlatformStorage.getBoolean(LOW_FREQ_AND_STORAGE_TRANS_KEY, false);
            }
            int activeDays = mtPlatformStorage.getInteger(ACTIVE_DAYS_KEY, -1);
            double storagePercent = lflsTransConfig.storagePercent;
            int activeDayLimit = lflsTransConfig.activeDayLimit;
            // Both limits must hold: with activeDayLimit 3, storagePercent 0.1, 2 active days, 128
            // GB total and 10 GB free, 10 < 12.8 gives true; a missing active-day count (-1)
            // passes any non-negative limit.
            lowFreqAndStorageTransCache = (activeDays < activeDayLimit) && (getAvailableStorage() < (storagePercent * getTotalStorage()));

            // Persists the trans result with the time of computation.
            mtPlatformStorage.setLong(LOW_FREQ_AND_STORAGE_TRANS_TIMESTAMP_KEY, now);
            mtPlatformStorage.setBoolean(LOW_FREQ_AND_STORAGE_TRANS_KEY, lowFreqAndStorageTransCache);
        }
        return lowFreqAndStorageTransCache;
    }

    /**
     * 低频低存状态信息
     * @return  策略无效：-1；
     *          状态为false：0；
     *          状态为true：1；
     */
    public static int getLowFreqTransStatus() {
        // Checks the config first so that a disabled config yields -1; an enabled config with
        // control-group state 2 yields 0 because isLowFreqAndStorageTrans returns false for that
        // state.
        LflsTransConfig lflsTransConfig = CIPSMetricsContext.strategyController.getLflsTransConfig();
        if (lflsTransConfig != null && lflsTransConfig.enabled) {
            return isLowFreqAndStorageTrans() ? 1 : 0;
        }
        return -1;
    }

    public static int getUserStorageType(Context context) {
        // Control-group state is checked before the low-frequency test, so those users are
        // classified as AB_CONTROL whatever their storage.
        if (getStorageSensitiveState() == 2) {
            return USER_TYPE_AB_CONTROL;
        }
        return isLowFreqAndStorage(context == null ? CIPSMetricsContext.appContext : context.getApplicationContext()) ? USER_TYPE_LOW_FREQ : USER_TYPE_NONE;
    }

    /**
     * 清理完成回调
     */
    public interface OnCleanCallback {
        /**
         * @param cleanTotalSize 清理的总大小
         */
        void onCleaned(long cleanTotalSize);
    }

    /**
     * 清理结果数据：清理成功的文件数据 + 清理失败的文件数据
     */
    public static class LRUCleanData {
        /**
         * 清理失败的文件总数
         */
        @CIPSCleanFailedType
        public int failedCount;

        /**
         * 成功清理的文件数
         */
        public int successCount;

        /**
         * 清理文件的总大小
         */
        public long totalSize;

        /**
         * 清理成功的数据
         */
        public List<SingleFileCleanData> removedFiles;

        /**
         * 清理失败的数据
         */
        public List<SingleFileCleanData> failedFiles;

        /**
         * 清理相关的额外key，value数据
         */
        public Map<String, String> extra;
    }

    /**
     * 业务ID 及其对应的 清理接口
     */
    private static final ConcurrentHashMap<String, ICIPSCleaner> businessCleaners = new ConcurrentHashMap<>();

    /**
     * 注册业务清理策略
     *
     * @param bizId     业务id
     * @param cleaner   清理实现者
     */
    public static void registerCleaner(int bizId, ICIPSCleaner cleaner) {
        // Non-positive ids and null cleaners are ignored; a valid id is stored under its decimal
        // string (7 becomes "7"), and re-registering the same id replaces the earlier cleaner.
        if (bizId <= 0 || cleaner == null) {
            return;
        }
        String bKey = String.valueOf(bizId);
        businessCleaners.put(bKey, cleaner);
    }

    /**
     * 框架清理文件
     */
    public interface ICIPSCleaner {
        /**
         * 执行清理逻辑
         *
         * @param config 该业务的LRU配置
         * @return 清理的结果数据
         */
        LRUCleanData clean(LRUConfig config);
    }


    /**
     * 注册一键清理执行方法
     *
     * @param bizId          业务id
     * @param onTouchHandler 一键清理处理
     */
    public static void registerOneTouchHandler(int bizId,
                                               Callable<LRUCleanData> onTouchHandler) {
        // Registrations made before enable() are dropped rather than queued.
        if (!enabled) {
            return;
        }
        // The same bizId replaces an earlier handler; ConcurrentHashMap rejects a null handler
        // with a NullPointerException.
        oneTouchHandlers.put(bizId, onTouchHandler);
        Log.w(CIPSStrategy.class.getSimpleName(), "registerOneTouchCleanHandler: " + bizId);
    }

    /**
     * 使用已注册的清理器主动执行LRU清理并上报
     */
    static void activeLruClean(String bKey) {
        // Takes the cleaner registered under the decimal-string key, resolves its config with no
        // context and reports the result through the key-based path.
        ICIPSCleaner currentInstance = businessCleaners.get(bKey);
        if (currentInstance != null) {
            LRUConfig config = resolveBusinessLruConfig(bKey, null);
            LRUCleanData data = currentInstance.clean(config);
            // Makes sure the extra map exists so the source tag can be added and then travels with
            // the success metric event.
            if (data.extra == null) {
                data.extra = new HashMap<>();
            }
            //记录本次清理的来源
            data.extra.put("cips_source", "activeLRUClean");
            // Goes through recordLruClean, so the usual enabled and metrics checks still apply,
            // and a report that passes them resets oneTouchState.
            recordLruClean(bKey, data);
        }
    }


    /**
     * 存储主动清理
     */
    public static void triggerActiveClean(OnCleanCallback cleanCallback) {
        // A null callback ends the call before any cleaning is done.
        if (cleanCallback == null) {
            Logger.getInstance().logJoined(TAG, "onActiveCleanTriggered cleanCallback为空直接返回");
            return;
        }
        // With zombie cleaning off, only caches are cleared, synchronously, and the callback runs
        // on the calling thread.
        if (!CIPSStrategy.isZombieCleanEnabled()) {
            // 只清理缓存
            long cleanTotalSize = clearWebCaches();
            cleanCallback.onCleaned(cleanTotalSize);
            Logger.getInstance().logJoined(TAG, "onActiveCleanTriggered cleanTotalSize:", cleanTotalSize);
        } else {
            // The mark is set before the background work is posted, so predownload is blocked at
            // once and stays blocked until a later LRU clean report resets the state.
            oneTouchState = ONE_TOUCH_CLEAN_MARK;
            // 一键执行循环清理
            reportOneTouchClean(cleanCallback, oneTouchState);
        }
    }

    /**
     * Sums the byte counts FileUtil.deleteFile reports; any Throwable ends the work early and the
     * partial total so far is returned.
     */
    private static long clearWebCaches() {
        long cleanTotalSize = 0;
        try {
            //清理缓存文件
            File cacheDir = CIPSMetricsContext.appContext.getCacheDir();
            cleanTotalSize += FileUtil.deleteFile(cacheDir);
            //清理外存缓存文件
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File externalCacheDir = CIPSMetricsContext.appContext.getExternalCacheDir();
                if (externalCacheDir != null) {
                    cleanTotalSize += FileUtil.deleteFile(externalCacheDir);
                }
                //清理webview缓存数据库文件
                cleanTotalSize += FileUtil.deleteFile(CIPSMetricsContext.appContext.getDatabasePath("webview.db"));
                cleanTotalSize += FileUtil.deleteFile(CIPSMetricsContext.appContext.getDatabasePath("webviewCache.db"));
                //清理webview缓存数据库
                CIPSMetricsContext.appContext.deleteDatabase("webview.db");
                CIPSMetricsContext.appContext.deleteDatabase("webviewCache.db");
            }
        } catch (Throwable ignore) {
        }
        return cleanTotalSize;
    }

    /**
     * 一键清理模块数据
     *
     * @param callback         完成回调
     * @param oneTouchCleanKey 一键清理标识
     */
    private static void reportOneTouchClean(OnCleanCallback callback, int oneTouchCleanKey) {
        // Everything below runs on the background runner, including the final callback.
        CIPSMetricsContext.runtime.postToBackground(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> tags = new HashMap<>();
                // Every one-touch event carries the 999 mark as its clean strategy tag.
                tags.put(CLEAN_STRATEGY_KEY, oneTouchCleanKey);
                long cleanTotalSize = 0L;
                JSONObject value = new JSONObject();
                for (Map.Entry<Integer, Callable<LRUCleanData>> entry : oneTouchHandlers.entrySet()) {
                    int ohKey = entry.getKey();
                    String currentBizKey = getAbTestKeyById(ohKey);
                    // The tag map is shared across iterations, so the reported tags keep only the
                    // AB key of the last handler visited.
                    tags.put(AUTO_CLEAN_AB_TEST_KEY, currentBizKey);
                    long cleanSuccessSize = 0L;
                    long cleanFailSize = 0L;
                    Callable<LRUCleanData> callable = entry.getValue();
                    try {
                        if (callable != null) {
                            LRUCleanData data = callable.call();
                            if (data != null) {
                                // Sizes are counted only when removedFiles is present; failed
                                // sizes are read only in that case too.
                                if (data.removedFiles != null) {
                                    for (SingleFileCleanData successFile : data.removedFiles) {
                                        cleanSuccessSize += successFile.size;
                                    }
                                    if (data.failedFiles != null) {
                                        for (SingleFileCleanData failedFile : data.failedFiles) {
                                            cleanFailSize += failedFile.size;
                                        }
                                    }
                                    //添加清理文件成功总大小埋点
                                    value.put(ohKey + "_cleanSuccessSize", cleanSuccessSize);
                                    //添加清理文件失败大小埋点
                                    value.put(ohKey + "_cleanFailedSize", cleanFailSize);
                                } else {
                                    Logger.getInstance().logJoined(TAG, "onCleanTriggered 业务:", ohKey, "清理失败:", "data.removedFiles为空");
                                }
                            } else {
                                Logger.getInstance().logJoined(TAG, "onCleanTriggered 业务:", ohKey, "清理失败:", "data为空");
                            }
                        } else {
                            Logger.getInstance().logJoined(TAG, "onCleanTriggered 业务:", ohKey, "清理失败: callable为空");
                        }
                    } catch (Throwable e) {
                        Logger.getInstance().logJoined(TAG, "onCleanTriggered 业务:", ohKey, "Error in callable call:", e);
                    }
                    // Only successful sizes count toward the total passed to the callback.
                    cleanTotalSize += cleanSuccessSize;
                    Logger.getInstance().logJoined(TAG, "onCleanTriggered 业务:", ohKey, "totalSize:", cleanSuccessSize);
                }
                //添加map清理数据埋点
                long cleanSuccessSize = CIPSMapCleanTask.oneTouchClean();
                cleanTotalSize += cleanSuccessSize;
                //添加web缓存清理埋点
                long webCleanSize = clearWebCaches();
                cleanTotalSize += webCleanSize;

                //记录清理数据埋点
                try {
                    value.put("map_cleanSuccessSize", cleanSuccessSize);
                    value.put("cache", webCleanSize);
                    Logger.getInstance().logJoined(TAG, "onCleanTriggered 业务: map totalSize:", cleanSuccessSize, "，cache totalSize:", webCleanSize);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // One event covers the whole one-touch run; its value is the grand total and its
                // JSON detail holds the per-business sizes.
                CIPSMetricsContext.reportDetailed(ONE_TOUCH_CLEAN_EVENT, "",
                        cleanTotalSize, tags, false, "m2", value.toString());
                callback.onCleaned(cleanTotalSize);
            }
        });
    }


    public static void initConfig(Context context, JSONObject params) {
        String process = CIPUtil.getProcessName();
        String pk = context.getPackageName();
        // Experiment config is set up only in the main process, where the process name equals the
        // package name, and only for one specific package name.
        if (process.equalsIgnoreCase(pk) && pk
                .equals("com.sankuai.meituan")) {
            CIPSCleanExperiment.init(params);
        }
    }

    public static void setArenaKey(String arenaKey) {
        // While the sensitive experiment is active (state 1 or 2), DEFAULT_VALUE is stored instead
        // of the given key.
        if (isStorageSensitiveActive()) {
            //存储敏感实验 设DEFAULT_VALUE值
            arenaKeyCache = DEFAULT_VALUE;
        } else {
            arenaKeyCache = arenaKey;
        }
        CIPStorageCenter instance = CIPStorageCenter.instance(CIPSMetricsContext.appContext, "mtplatform_cipsMetrics");
        // Persists the chosen key so getArenaKey can load it in a later process.
        instance.setString(AB_ARENA_KEY, arenaKeyCache);
    }

    /**
     * 设置存储敏感实验状态
     */
    public static void setStorageSensitiveValue(String arenaKey) {
        CIPStorageCenter instance = CIPStorageCenter.instance(CIPSMetricsContext.appContext, "mtplatform_cipsMetrics");
        // Updates the cache and the persisted value together; getStorageSensitiveState parses this
        // string, and a non-numeric value yields -2.
        storageSensitiveCache = arenaKey;
        instance.setString(STORAGE_SENSITIVE_KEY, storageSensitiveCache);
    }

    /**
     * 覆盖低频低存储状态，仅在 CIPSMetricsContext 开启时生效
     */
    public static void setLowFreqAndStorageOverride(boolean arenaKey) {
        // The override is memory-only and applies only when the metrics context is enabled; the
        // persisted daily value is left unchanged.
        if (!CIPSMetricsContext.enabled) {
            return;
        }
        lowFreqAndStorageCache = arenaKey;
    }

    private static boolean isStorageSensitiveActive() {
        long storageSensitiveState = getStorageSensitiveState();
        // States 1 (experiment group) and 2 (control group) both count as active.
        return storageSensitiveState == 1 ||
                storageSensitiveState == 2;
    }

    /**
     * 存储敏感实验状态：策略未开启时为 -1，否则为存储的值（默认 0）
     */
    public static long getStorageSensitiveState() {
        // The strategy switch is read once per process, so later changes to it are not seen.
        if (strategyEnabledCache == null) {
            strategyEnabledCache = isStrategyEnabled();
        }
        if (!strategyEnabledCache) {
            return -1;
        }
        if (storageSensitiveCache == null) {
            CIPStorageCenter instance = CIPStorageCenter.instance(CIPSMetricsContext.appContext, "mtplatform_cipsMetrics");
            // With nothing stored the state is "0", which callers treat like any state other than
            // 1 or 2.
            storageSensitiveCache = instance.getString(STORAGE_SENSITIVE_KEY, "0");
        }
        // Possible results are -1 (strategy off), the stored integer, or -2 when the string does
        // not parse.
        return CIPSMetricsUtil.parseIntOrDefault(storageSensitiveCache, -2);
    }

    /**
     * ArenaKey 是否为 clean1 / clean2 / default
     */
    public static boolean isArenaCleanVariant() {
        // Writes the cache through getArenaKey; while the experiment is active that returns
        // DEFAULT_VALUE, so the check is true.
        arenaKeyCache = getArenaKey();

        return TextUtils.equals(arenaKeyCache, "clean1") || TextUtils.equals(arenaKeyCache, "clean2") || TextUtils.equals(arenaKeyCache, DEFAULT_VALUE);
    }

    /**
     * 获取ArenaKey
     */
    public static String getArenaKey() {
        // During the experiment DEFAULT_VALUE is returned without touching the cache; otherwise
        // the stored key is loaded once, with DEFAULT_VALUE when none exists.
        if (isStorageSensitiveActive()) {
            //存储敏感实验 设DEFAULT_VALUE值
            return DEFAULT_VALUE;
        } else if (arenaKeyCache == null) {
            CIPStorageCenter instance = CIPStorageCenter.instance(CIPSMetricsContext.appContext, "mtplatform_cipsMetrics");
            arenaKeyCache = instance.getString(AB_ARENA_KEY, DEFAULT_VALUE);
        }
        return arenaKeyCache;
    }

    public static void enable() {
        enabled = true;
    }

    public static int getOneTouchState() {
        return oneTouchState;
    }

    /**
     * Server-provided rule for the trans flag; its fields are read directly by
     * isLowFreqAndStorageTrans.
     */
    public static class LflsTransConfig {

        boolean enabled;
        double storagePercent;
        int activeDayLimit;

        public LflsTransConfig(boolean enabled, double storagePercent, int activeDayLimit) {
            this.enabled = enabled;
            this.storagePercent = storagePercent;
            this.activeDayLimit = activeDayLimit;
        }
    }

    /**
     * Describes one LRU cleaning rule; maxSize and duration are plain ints, and the constructors
     * name the size parameter maxSizeMb.
     */
    public static class LRUConfig {

        /**
         * 保留的文件总大小
         */
        public int maxSize;

        /**
         * 保存时长
         */
        public int duration;

        /**
         * 清理策略
         *
         * @See CLEAN_STRATEGY_MAX_SIZE 按最大存储空间
         * @See CLEAN_STRATEGY_DURATION 按保存时长
         */
        public int strategy = CLEAN_STRATEGY_MAX_SIZE;

        /**
         * 不要被清理的文件列表
         */
        public List<String> whitelist;

        static final String STRATEGY_MAX_SIZE = "max_size_lru";

        static final String STRATEGY_DURATION = "duration_lru";

        static final String STRATEGY_DURATION_SIZE = "duration_size_lru";

        /**
         * An unknown or null strategy string leaves the field at CLEAN_STRATEGY_MAX_SIZE.
         */
        public LRUConfig(int maxSizeMb, int duration, List<String> whitelist, String strategy) {
            this(maxSizeMb, duration, whitelist);
            if (TextUtils.equals(STRATEGY_MAX_SIZE, strategy)) {
                this.strategy = CLEAN_STRATEGY_MAX_SIZE;
            } else if (TextUtils.equals(STRATEGY_DURATION, strategy)) {
                this.strategy = CLEAN_STRATEGY_DURATION;
            } else if (TextUtils.equals(STRATEGY_DURATION_SIZE, strategy)) {
                this.strategy = CLEAN_STRATEGY_DURATION_SIZE;
            }
        }

        public LRUConfig(int maxSizeMb, int duration, List<String> whitelist) {
            this.maxSize = maxSizeMb;
            this.duration = duration;
            // The list is kept by reference, so every config built from TITANSX_WHITELIST shares
            // one fixed-size list.
            this.whitelist = whitelist;
        }

        public LRUConfig(int maxSizeMb, int duration) {
            this.maxSize = maxSizeMb;
            // Leaves whitelist null and strategy at CLEAN_STRATEGY_MAX_SIZE.
            this.duration = duration;
        }

        @Override
        public String toString() {
            // Logged by logLruConfig whenever a config is chosen.
            return "maxSize:" + maxSize
                    + ",duration:" + duration
                    + ",strategy:" + strategy
                    + ",whitelist:" + whitelist;
        }

        /**
         * Local configs used when no usable server config exists; callers receive these shared
         * static objects, not copies.
         */
        static class LocalDefault {
            /**
             * Each framework has a default and a low-frequency variant, and CONFIGS_BY_KEY pairs
             * them in that order.
             */
            static final LRUConfig MRN_DEFAULT = new LRUConfig(150, 3);
            static final LRUConfig MRN_LOW_FREQ = new LRUConfig(0, 1);
            static final LRUConfig MMP_DEFAULT = new LRUConfig(90, 0);
            static final LRUConfig MMP_LOW_FREQ = new LRUConfig(20, 0);
            static final LRUConfig MSC_DEFAULT = new LRUConfig(80, 0);
            static final LRUConfig MSC_LOW_FREQ = new LRUConfig(20, 0);

            /**
             * Fixed-size list shared by the three titansx configs below.
             */
            static final List<String> TITANSX_WHITELIST = Arrays.asList(
                    "titansx_46c2390461a417a1798f0087e9e521ff",
                    "titansx_67e996c17b316828199b9e5abdb8d6de",
                    "titansx_f294b5544bc80b4144b2b3d6bab7a9a1"
            );
            static final LRUConfig TITANSX_DEFAULT = new LRUConfig(90, 0, TITANSX_WHITELIST);
            static final LRUConfig TITANSX_LOW_FREQ = new LRUConfig(20, 0, TITANSX_WHITELIST);
            /**
             * Used only for state-1 users, with size and duration set to 0.
             */
            static final LRUConfig TITANSX_STORAGE_SENSITIVE = new LRUConfig(0, 0, TITANSX_WHITELIST);

            static final LRUConfig MACH_DEFAULT = new LRUConfig(90, 0);
            static final LRUConfig MACH_LOW_FREQ = new LRUConfig(70, 0);
            static final LRUConfig MACH_STORAGE_SENSITIVE = new LRUConfig(70, 0);

            /**
             * Only configuration here built with the duration strategy; getLocalDefault returns it
             * only for the exact key "5".
             */
            static final LRUConfig TYPE_5_DEFAULT = new LRUConfig(10240, 14, null, LRUConfig.STRATEGY_DURATION);

            /**
             * The map key uses this config for both user types, and state-1 users get it too.
             */
            static final LRUConfig MAP_DEFAULT = new LRUConfig(200, 0);

            /**
             * Catch-all config returned for empty or unknown keys and whenever the enabled switch
             * is off.
             */
            static final LRUConfig MAX_DEFAULT = new LRUConfig(10240, MAX_DURATION_DAYS);

            /**
             * State-1 config for any key without its own sensitive variant.
             */
            static final LRUConfig STORAGE_SENSITIVE_DEFAULT = new LRUConfig(0,0);

            // 每个key对应 {默认配置, 低频低存用户配置}
            private static final Map<String, LRUConfig[]> CONFIGS_BY_KEY =
                    new HashMap<String, LRUConfig[]>() {
                {
                    put(String.valueOf(FRAMEWORK_TYPE_1), new LRUConfig[]{MRN_DEFAULT, MRN_LOW_FREQ});
                    put("mrn", new LRUConfig[]{MRN_DEFAULT, MRN_LOW_FREQ});
                    put(String.valueOf(FRAMEWORK_TYPE_2), new LRUConfig[]{MMP_DEFAULT, MMP_LOW_FREQ});
                    put("mmp", new LRUConfig[]{MMP_DEFAULT, MMP_LOW_FREQ});
                    put(String.valueOf(FRAMEWORK_TYPE_3), new LRUConfig[]{MSC_DEFAULT, MSC_LOW_FREQ});
                    put("msc", new LRUConfig[]{MSC_DEFAULT, MSC_LOW_FREQ});
                    put(String.valueOf(FRAMEWORK_TYPE_4), new LRUConfig[]{TITANSX_DEFAULT, TITANSX_LOW_FREQ});
                    put("titansx", new LRUConfig[]{TITANSX_DEFAULT, TITANSX_LOW_FREQ});
                    put(String.valueOf(FRAMEWORK_TYPE_6), new LRUConfig[]{MACH_DEFAULT, MACH_LOW_FREQ});
                    put("mach", new LRUConfig[]{MACH_DEFAULT, MACH_LOW_FREQ});
                    put("map", new LRUConfig[]{MAP_DEFAULT, MAP_DEFAULT});
                }
            };

            static LRUConfig getLocalDefault(String cleanKey, boolean isLowFlsUser) {
                // An empty or null key returns MAX_DEFAULT before the experiment state is read.
                if (TextUtils.isEmpty(cleanKey)) {
                    return MAX_DEFAULT;
                }

                long storageSensitiveState = getStorageSensitiveState();
                // 当前用户为存储敏感实验组用户
                if (storageSensitiveState == 1) {
                    if (TextUtils.equals(cleanKey, String.valueOf(FRAMEWORK_TYPE_4)) || TextUtils.equals("titansx", cleanKey.toLowerCase())) {
                        return TITANSX_STORAGE_SENSITIVE;
                    }
                    if (TextUtils.equals(cleanKey, String.valueOf(FRAMEWORK_TYPE_6)) || TextUtils.equals("mach", cleanKey.toLowerCase())) {
                        return MACH_STORAGE_SENSITIVE;
                    }
                    if (TextUtils.equals("map", cleanKey.toLowerCase())) {
                        return MAP_DEFAULT;
                    }
                    return STORAGE_SENSITIVE_DEFAULT;
                }
                // Matched only as the numeric string, so a name lookup cannot reach
                // TYPE_5_DEFAULT.
                if (TextUtils.equals(cleanKey, String.valueOf(FRAMEWORK_TYPE_5))) {
                    return TYPE_5_DEFAULT;
                }
                // Lowercasing lets "MRN" or "Mrn" find the "mrn" entry; numeric keys are
                // unaffected.
                LRUConfig[] configs = CONFIGS_BY_KEY.get(cleanKey.toLowerCase());
                if (configs != null) {
                    // Control-group users always get the default entry whatever isLowFlsUser says.
                    if (storageSensitiveState == 2) {
                        return configs[0];
                    }
                    return isLowFlsUser ? configs[1] : configs[0];
                }
                return MAX_DEFAULT;
            }
        }
    }

    /**
     * 获取框架id对应的AB实验上报Key
     *
     * @param id 框架id
     */
    public static String getAbTestKeyById(int id) {
        // State 1 reports the sensitive channel, state 2 reports DEFAULT_VALUE, and any other
        // state asks the experiment for the channel of the decimal id.
        long storageSensitiveState = getStorageSensitiveState();

        if (storageSensitiveState == 1) {
            Logger.getInstance().logJoined(TAG, "AutoCleanABTestKeyForFramework 存储框架", id, "命中存储敏感实验策略");
            return STORAGE_SENSITIVE_CLEAN;
        } else if (storageSensitiveState == 2) {
            return DEFAULT_VALUE;
        }
        return CIPSCleanExperiment.getCleanChannel(String.valueOf(id));
    }

    public static String getAbTestKey(Object bizKey) {
        // Same rule as getAbTestKeyById for any key object; String.valueOf turns a null key into
        // "null".
        long storageSensitiveState = getStorageSensitiveState();

        if (storageSensitiveState == 1) {
            Logger.getInstance().logJoined(TAG, "AutoCleanABTestKeyForFramework 业务", bizKey, "命中存储敏感实验策略");
            return STORAGE_SENSITIVE_CLEAN;
        } else if (storageSensitiveState == 2) {
            return DEFAULT_VALUE;
        }
        return CIPSCleanExperiment.getCleanChannel(String.valueOf(bizKey));
    }

    /**
     * 判断是否需要禁用预下载
     *
     * @return true 表示要禁用预下载 false 表示不需要禁用
     */
    public static boolean shouldDisablePredownload(int bizId, String url) {
        String bizKey = String.valueOf(bizId);
        // 存储治理总开关
        if (!enabled) {
            Logger.getInstance().logJoined(TAG, "disablePredownload 存储治理总开关关闭，不控制预下载");
            return false;
        }

        // 后端配置的白名单
        ICIPSStrategyController.PreDownloadConfig config = null;
        Map<String, ICIPSStrategyController.PreDownloadConfig> preDownloadConfigs = CIPSMetricsContext.strategyController.getPreDownloadConfigs();
        // A URL listed in an enabled business config is always allowed, even for state-1 users;
        // the config found is kept for the rate-limit fallback either way.
        if (preDownloadConfigs != null && preDownloadConfigs.size() > 0) {
            config = preDownloadConfigs.get(bizKey);
            if (config != null && config.isEnabled() && config.getUrls().contains(url)) {
                return false;
            }
        }

        long storageSensitiveState = getStorageSensitiveState();
        // 当前用户为存储敏感实验 实验组
        if (storageSensitiveState == 1) {
            Logger.getInstance().logJoined(TAG, "disablePredownload 存储敏感用户不做预下载:", url);
            return true;
        }
        // Control-group users skip the low-frequency, experiment and one-touch checks and go
        // straight to the rate-limit fallback.
        if (storageSensitiveState != 2) {
            if (isLowFreqUser() || CIPSStrategy.isLowFreqAndStorageTrans()) {
                Logger.getInstance().logJoined(TAG, "disablePredownload 低频低存储用户不做预下载:", url);
                return true;
            }

            // 判断实验命中
            if (CIPSCleanExperiment.getPreDownLoadConfig(bizId) != null) {
                boolean result = PreDownloadStrategyInstance.getInstance().shouldPreDownload(bizId, url);
                if (result) {
                    Logger.getInstance().logJoined(TAG, "disablePredownload 存储实验命中不做预下载:", url);
                }
                return result;
            }
            // 一键清理情况
            if (oneTouchState == ONE_TOUCH_CLEAN_MARK) {
                Logger.getInstance().logJoined(TAG, "disablePredownload 用户主动一键清理不做预下载:", url);
                return true;
            }
        }

        // 兜底：预下载限频策略
        boolean result = PreDownloadStrategyInstance.getInstance().shouldPreDownloadByConfig(config, url);
        if (result) {
            if (storageSensitiveState == 2) {
                Logger.getInstance().logJoined(TAG, "disablePredownload 存储敏感实验对照组用户兜底命中预下载限频策略，不做预下载:", url);
            } else {
                Logger.getInstance().logJoined(TAG, "disablePredownload 普通用户兜底命中预下载限频策略，不做预下载:", url);
            }
        }
        return result;
    }

    public static boolean isStrategyEnabled() {
        return CIPSMetricsContext.strategyController.isStrategyEnabled();
    }

    public static boolean isZombieCleanEnabled() {
        return CIPSMetricsContext.strategyController.isZombieCleanEnabled();
    }


    /**
     * 上报下载数据埋点
     */
    public static void recordDownload(String bKey, DownloadData data) {
        // Uses the given string key as-is, while recordDownloadById converts its numeric id to a
        // decimal string.
        reportDownload(bKey, data);
    }

    public static void recordDownloadById(int bizId, DownloadData data) {
        reportDownload(String.valueOf(bizId), data);
    }

    private static void reportDownload(String bKey, DownloadData data) {
        final String bKeyFinal = bKey;
        final DownloadData dataFinal = data;
        // Does nothing when disabled or when data is null, so neither the recorder nor the metrics
        // are updated.
        if (!enabled || data == null) {
            return;
        }
        // Downloads are gated by the report switch, while clean reports use the metrics switch.
        boolean isReportingEnabled = CIPSMetricsContext.strategyController.isReportEnabled();
        if (!isReportingEnabled) {
            // 上报策略未开启
            return;
        }

        // The recorder update and the metric event are separate posts, and nothing here orders
        // them against each other.
        CIPSMetricsContext.runtime.postToIo(new Runnable() {
            @Override
            public void run() {
                //添加下载文件记录
                recorder.recordDownloadData(bKeyFinal, dataFinal);
            }
        });

        CIPSMetricsContext.runtime.postToBackground(new Runnable() {
            @Override
            public void run() {
                List<SingleFileDownloadData> downloadList = dataFinal.files;
                // An empty file list records in the recorder but sends no metric event.
                if (downloadList == null || downloadList.isEmpty()) {
                    return;
                }
                long singleFileTotalSize = 0L;
                JSONObject jsonValue = new JSONObject();
                for (SingleFileDownloadData downloadData : dataFinal.files) {
                    //记录单文件维度，只统计大小大于0的文件
                    long currentFileSize = downloadData.size;
                    // Files of size 0 or less are skipped; files sharing a key overwrite each
                    // other in the JSON while the total still sums them, for example sizes 10 and
                    // 20 under "a_b" give 20 in JSON and 30 in total.
                    if (currentFileSize > 0) {
                        singleFileTotalSize += currentFileSize;
                        try {
                            jsonValue.put(buildFileKey(downloadData.host, downloadData.frontKey, -1, null), downloadData.size);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                Map<String, Object> tags = new HashMap<>();
                tags.put(FRAMEWORK_KEY, bKeyFinal);
                tags.put(AUTO_CLEAN_AB_TEST_KEY, getAbTestKey(bKeyFinal));

                // The extra map is not part of the download event.
                CIPSMetricsContext.reportDetailed(FILE_DOWNLOAD_EVENT, "",
                        singleFileTotalSize, tags, false, "m2", jsonValue.toString());

            }
        });
    }

    /**
     * 上报清理数据埋点
     */
    public static void recordLruClean(String bKey, LRUCleanData data) {
        // The key-based path re-resolves the config by this key string when checking the exception
        // threshold.
        reportLruClean(bKey, data, false);
    }

    public static void recordLruCleanById(int bizId, LRUCleanData data) {
        // The id path parses the key back to an int before looking up the config.
        reportLruClean(String.valueOf(bizId), data, true);
    }

    private static void reportLruClean(String bKey, LRUCleanData data, boolean isDefault) {
        final String bKeyFinal = bKey;
        final LRUCleanData dataFinal = data;
        final boolean isDefaultFinal = isDefault;
        // Nothing is recorded, and oneTouchState is not reset, when disabled, when data is null or
        // when metrics are off.
        if (!enabled || data == null) {
            return;
        }
        boolean isReportingEnabled = CIPSMetricsContext.strategyController.isMetricsEnabled();
        if (!isReportingEnabled) {
            // 上报策略未开启
            return;
        }
        CIPSMetricsContext.runtime.postToIo(new Runnable() {
            @Override
            public void run() {
                //添加清理文件记录
                recorder.recordCleanData(bKeyFinal, dataFinal);
            }
        });
        CIPSMetricsContext.runtime.postToBackground(new Runnable() {
            @Override
            public void run() {
                long singleFileTotalSize = 0L;
                long failedFileTotalSize = 0L;
                // 清理失败的数据
                List<SingleFileCleanData> failList = dataFinal.failedFiles;
                // 清理成功的数据
                List<SingleFileCleanData> successList = dataFinal.removedFiles;

                // Success and failure are separate events, each sent only when its list is
                // non-empty.
                if (successList != null && !successList.isEmpty()) {
                    JSONObject successJsonValue = new JSONObject();
                    //记录成功列表
                    for (SingleFileCleanData cleanData : dataFinal.removedFiles) {
                        //记录单文件维度，只统计大小大于0的文件
                        long currentCleanedFileSize = cleanData.size;
                        if (currentCleanedFileSize > 0) {
                            singleFileTotalSize += currentCleanedFileSize;
                            try {
                                successJsonValue.put(buildFileKey(cleanData.host, cleanData.frontKey, -1, null), cleanData.size);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    Map<String, Object> tags = new HashMap<>();
                    tags.put(FRAMEWORK_KEY, bKeyFinal);
                    // The strategy tag is always CLEAN_STRATEGY_MAX_SIZE whatever strategy the
                    // config used.
                    tags.put(CLEAN_STRATEGY_KEY, CLEAN_STRATEGY_MAX_SIZE);
                    tags.put(AUTO_CLEAN_AB_TEST_KEY, getAbTestKey(bKeyFinal));

                    //额外数据埋点
                    Map<String, String> extraData = dataFinal.extra;
                    if (extraData != null) {
                        // Extra data such as the active clean source goes only on the success
                        // event.
                        tags.put("extra", extraData);
                    }
                    CIPSMetricsContext.reportDetailed(LRU_CLEAN_EVENT, "",
                            singleFileTotalSize, tags, false, "m2", successJsonValue.toString());
                }

                if (failList != null && !failList.isEmpty()) {
                    //失败文件信息上报
                    JSONObject failedJsonValue = new JSONObject();
                    //记录失败列表
                    for (SingleFileCleanData failedCleanData : failList) {
                        //记录单文件失败维度，只统计大小大于0的文件
                        long currentCleanedFileSize = failedCleanData.size;
                        if (currentCleanedFileSize > 0) {
                            failedFileTotalSize += currentCleanedFileSize;
                            try {
                                // Failure keys also carry the failed type when above 0 and the
                                // error message when present.
                                failedJsonValue.put(buildFileKey(failedCleanData.host, failedCleanData.frontKey, failedCleanData.failedType, failedCleanData.errorMsg), failedCleanData.size);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    Map<String, Object> tags = new HashMap<>();
                    tags.put(FRAMEWORK_KEY, bKeyFinal);
                    tags.put(CLEAN_STRATEGY_KEY, CLEAN_STRATEGY_MAX_SIZE);
                    tags.put(AUTO_CLEAN_AB_TEST_KEY, getAbTestKey(bKeyFinal));
                    CIPSMetricsContext.reportDetailed(LRU_CLEAN_FAILED_EVENT, "",
                            failedFileTotalSize, tags, false, "m2", failedJsonValue.toString());
                }

                //获取该业务的LRU配置
                LRUConfig lruConfig;
                if (isDefaultFinal) {
                    // A key that fails to parse becomes -1 and resolves under the key "-1".
                    lruConfig = CIPSStrategy.getLruConfigById(CIPSMetricsUtil.parseIntOrDefault(bKeyFinal, -1));
                } else {
                    lruConfig = CIPSStrategy.getLruConfigByKey(bKeyFinal);
                }

                //配置小于阈值时上报异常
                if (lruConfig.maxSize < MAX_LRU_SIZE_LIMIT) {
                    LRUExceptionReporter.cleanByFramework(bKeyFinal, lruConfig, dataFinal.failedCount, singleFileTotalSize, failedFileTotalSize);
                }
            }
        });

        // Runs on the calling thread right after posting, clearing any pending one-touch mark
        // before the posted work finishes.
        oneTouchState = CLEAN_STRATEGY_MAX_SIZE;
    }

    private static String buildFileKey(String host, String frontKey,
                                       int errorCode, String errorMsg) {
        // Joins the non-empty parts with underscores: host "cdn", frontKey "pkg", errorCode 3 and
        // errorMsg "io" give "cdn_pkg_3_io"; an empty host with frontKey "pkg" gives "_pkg".
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(host)) {
            sb.append(host);
        }
        if (!TextUtils.isEmpty(frontKey)) {
            sb.append("_");
            sb.append(frontKey);
        }
        // Download and success callers pass -1, so the code part appears only for failures.
        if (errorCode > 0) {
            sb.append("_");
            sb.append(errorCode);
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            sb.append("_");
            sb.append(errorMsg);
        }
        return sb.toString();
    }

    public static void checkAndRotateDaily() {
        // 检查是否需要日切
        recorder.checkAndRotateDaily();
    }

    /**
     * 下载数据
     */
    public static class DownloadData {
        /*单文件下载数据*/
        public List<SingleFileDownloadData> files;

        //额外数据
        public Map<String, String> extra;
    }

    /**
     * 单文件下载数据
     */
    public static class SingleFileDownloadData {
        /*下载文件类型：Host Name*/
        public String host;

        /*下载文件类型：前置Key*/
        public String frontKey;

        /*下载文件大小*/
        public long size;

        public String name;

        public String version;
    }

    /**
     * 单文件清理数据
     */
    public static class SingleFileCleanData {
        /*下载文件类型：Host Name*/
        public String host;

        /*下载文件类型：前置Key*/
        public String frontKey;

        /*文件大小*/
        public long size;

        /**
         * 清理失败的原因
         */
        @CIPSCleanFailedType
        public int failedType;

        //额外记录错误信息字段
        public String errorMsg;
    }


    /**
     * 获取业务的LRU配置
     * @param bKey
     * @return
     */
    public static LRUConfig getLruConfigByKey(String bKey) {
        // A null context lets the low-frequency check fall back to the application context.
        return getLruConfigByKeyWithContext(bKey, null);
    }

    /**
     * 带上下文获取业务的LRU配置
     * @param bKey
     * @param context
     */
    public static LRUConfig getLruConfigByKeyWithContext(String bKey, Context context) {
        return resolveBusinessLruConfig(bKey, context);
    }

    /**
     * 根据用户类型从业务配置中选择LRU配置
     * @param customConfig 业务配置
     * @param dynamicLruConfig 按最近活跃游戏数区分的配置
     * @param isDefaultKey 是否允许使用游戏配置
     * @return 业务配置未开启时返回 null
     */
    public static LRUConfig resolveLruConfig(ICIPSStrategyController.BusinessLRUConfig customConfig
        , Map<Integer, LRUConfig> dynamicLruConfig, boolean isDefaultKey) {
        // Returns null instead of a local default when the config is absent or disabled, and also
        // when the chosen field below is null.
        if (customConfig == null || !customConfig.enabled) {
            return null;
        }

        long storageSensitiveState = getStorageSensitiveState();

        // State 1 takes the sensitive config and state 2 the normal one before any user-type
        // checks.
        if (storageSensitiveState == 1) {
            //存储敏感实验组配置
            return customConfig.storageSensitiveConfig;
        }else if(storageSensitiveState == 2){
            //对照组: 走正常用户配置
            return customConfig.normalConfig;
        }

        //低频低存用户
        if (isLowFreqUser() || isLowFreqAndStorageTrans()) {
            return customConfig.lowFreqConfig;
        }

        // The game config is considered only when the caller allows it and the game-count and
        // free-storage test passes.
        if (isDefaultKey && customConfig.gameConfig != null && isGameCountOverLimit() ) {
            return customConfig.gameConfig;
        }

        if (dynamicLruConfig != null) {
            // Looks up the stored recent game count, with -1 when absent; a stored count of 3
            // selects dynamicLruConfig.get(3), and a miss falls through to the normal config.
            LRUConfig currentLruConfig = dynamicLruConfig.get(CIPStorageCenter.instance(CIPSMetricsContext.appContext,
                    "mtplatform_cipsMetrics").getInteger(LAST_ACTIVE_GAME_COUNT_KEY, -1));
            if (currentLruConfig != null) {
                return currentLruConfig;
            }
        }

        return customConfig.normalConfig;

    }

    /**
     * 业务LRU配置解析入口
     * @param key             业务key
     * @param context         业务方应用context
     * @return                LRU策略配置对象
     */
    private static LRUConfig resolveBusinessLruConfig(String key, Context context) {
        // With the master switch off every key resolves to MAX_DEFAULT.
        if (!enabled) {
            Logger.getInstance().logJoined(TAG, "getLRUConfig 存储治理总开关未开启，返回默认最大配置");
            return LRUConfig.LocalDefault.MAX_DEFAULT;
        }

        // 获取该业务下发的清理配置
        Map<String, ICIPSStrategyController.BusinessLRUConfig> businessLruConfigs = CIPSMetricsContext.strategyController.getBusinessLruConfigs();
        if (businessLruConfigs != null) {
            // The server map is looked up by the exact key string, without lowercasing, unlike the
            // local defaults.
            ICIPSStrategyController.BusinessLRUConfig currentConfig = businessLruConfigs.get(key);
            if (currentConfig != null && currentConfig.enabled) {
                return pickBusinessLruConfig(key, currentConfig, context);
            }
        }
        return getFallbackLruConfig(key, context);
    }

    private static LRUConfig getFallbackLruConfig(String bKey, Context context) {
        // Either low-frequency classification selects the low-frequency local variant;
        // getLocalDefault still ignores it for state 1 or 2.
        LRUConfig config = LRUConfig.LocalDefault.getLocalDefault(bKey, isLowFreqUser(context) || isLowFreqAndStorageTrans());
        logLruConfig(bKey, "命中兜底配置", config);
        return config;
    }

    /**
     * 根据不同类型的用户选择业务LRU配置，没有可用配置时走兜底
     * @param bKey          业务key
     * @param currentConfig 后端返回的业务LRU配置
     * @param context       业务方应用context
     * @return              该业务LRU策略配置对象
     */
    private static LRUConfig pickBusinessLruConfig(String bKey, ICIPSStrategyController.BusinessLRUConfig currentConfig, Context context) {
        long storageSensitiveState = getStorageSensitiveState();
        // 是否使用正常用户配置
        boolean useNormalConfig = false;
        LRUConfig lruConfig = null;
        String labelTag = "";
        LRUConfig candidate;

        // A state-1 user with no sensitive config goes straight to the local fallback, not to the
        // normal config.
        if (storageSensitiveState == 1) {
            //存储敏感实验组
            candidate = currentConfig.storageSensitiveConfig;
            if (candidate != null) {
                labelTag = "存储敏感用户LRU配置";
                lruConfig = candidate;
            }
        } else if (storageSensitiveState == 2) {
            //对照组
            useNormalConfig = true;
        } else if (isLowFreqUser(context) || isLowFreqAndStorageTrans()) {
            //低频低存策略
            candidate = currentConfig.lowFreqConfig;
            if (candidate != null) {
                labelTag = "低频低存储用户LRU配置";
                lruConfig = candidate;
            }
        } else {
            //实验配置
            candidate = CIPSCleanExperiment.getLruConfig(bKey);
            if (candidate != null) {
                // The business whitelist is written onto the experiment config object itself
                // before it is returned.
                candidate.whitelist = currentConfig.whitelist;
                labelTag = "实验LRU配置";
                lruConfig = candidate;
            } else {
                useNormalConfig = true;
            }
        }

        // Reached for the control group and for users without an experiment config; a null normal
        // config ends in the local fallback.
        if (useNormalConfig) {
            LRUConfig normalConfig = currentConfig.normalConfig;
            if (normalConfig != null) {
                labelTag = "正常用户LRU配置";
                lruConfig = normalConfig;
            }
        }

        if (lruConfig != null) {
            logLruConfig(bKey, labelTag, lruConfig);
            return lruConfig;
        }
        return getFallbackLruConfig(bKey, context);
    }

    /**
     * 根据不同类型的用户选择业务LRU配置
     * @param businessConfig 业务配置
     */
    public static LRUConfig getLruConfig(ICIPSStrategyController.BusinessLRUConfig businessConfig) {
        // Passes no dynamic map and forbids the game config, so only the sensitive, normal and
        // low-frequency fields can be returned.
        return resolveLruConfig(businessConfig, null, false);
    }

    /**
     * @param resourceId 业务id
     * @return 该业务的LRU策略配置
     */
    public static LRUConfig getLruConfigById(int resourceId) {
        return getLruConfigByIdWithContext(resourceId, null);
    }

    public static LRUConfig getLruConfigByIdWithContext(int resourceId, Context context) {
        return resolveBusinessLruConfig(String.valueOf(resourceId), context);
    }

    private static void logLruConfig(String key, String tag, LRUConfig lruConfig) {
        Logger.getInstance().logJoined(TAG, "getLRUConfig 业务:", key, tag, lruConfig);
    }

    /**
     * 最近活跃游戏数达到阈值且剩余存储比例不低于配置值
     */
    public static boolean isGameCountOverLimit(){

        int threshold = ACTIVE_DAYS_LIMIT;
        double storageRatio = DEFAULT_STORAGE_PERCENT;

        // The threshold and storage ratio may be overridden by fields of a remote JSON config;
        // missing fields keep the defaults of 5 and 0.2.
        JSONObject terminalStorageJson = CIPSMetricsContext.strategyController.getConfigValue("ghfhsConfig", new JSONObject());
        if (terminalStorageJson != null) {
            threshold = terminalStorageJson.optInt(LAST_ACTIVE_GAME_COUNT_KEY, ACTIVE_DAYS_LIMIT);
            storageRatio = terminalStorageJson.optDouble("storage_percent", DEFAULT_STORAGE_PERCENT);
        }

        CIPStorageCenter mtPlatformStorage = CIPStorageCenter.instance(CIPSMetricsContext.appContext, "mtplatform_cipsMetrics");
        // A missing count reads as 0, which stays below any positive threshold and returns false.
        long cacheCount = mtPlatformStorage.getInteger(LAST_ACTIVE_GAME_COUNT_KEY, 0);

        if (cacheCount < threshold){
            return false;
        }

        long availableStorage = getAvailableStorage();

        long totalStorage = getTotalStorage();

        double capacityThreshold = totalStorage * storageRatio;

        // True only when enough space is free: with a threshold of 5, a count of 6, 128 GB total
        // and ratio 0.2, 30 GB free meets 25.6 GB and gives true.
        return availableStorage >= capacityThreshold;
    }

}
