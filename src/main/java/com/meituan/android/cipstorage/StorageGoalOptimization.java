/*
 * Runs a one-off storage reduction pass for the host app. runOptimization loads a switch and a
 * zombie-file list into the static config, then executeStorageGoal checks the package, the
 * strategy switch, the config, a 12-hour gap since the last metrics timestamp and a data size of
 * at least 450 MB. If all pass, it submits cleanup tasks to an eight-thread pool: zombie-file
 * reporting, the cache directory, two fixed directories and, on API 26 and above, six business DIO
 * cleaners. Each finished task adds one to goalOptStatus under a lock. After every future is
 * awaited, the size is measured again and the before and after sizes, status and timings are
 * reported through Babel.
 */
package com.meituan.android.cipstorage;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.meituan.android.cipstorage.utils.CIPSMetricsUtil;
import com.meituan.android.cipstorage.utils.Logger;
import com.meituan.android.cipstoragemetrics.FileMetricsUtil;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;
import com.meituan.metrics.util.TimeUtil;
import com.sankuai.android.jarvis.Jarvis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class StorageGoalOptimization {
    /**
     * 目标执行状态: -1 未加载配置, -2 开关关闭, 0 准备态, 之后每完成一个清理任务加1
     */
    public static volatile int goalOptStatus = -1;

    /**
     * Replaced with a fresh object on every loadConfig call and null until the first call.
     */
    private static StorageGoalOptConfig config ;
    private static final String STORAGE_GOAL_TAG = "StorageGoal";
    /**
     * loadConfig must run first because executeStorageGoal reads config and its enable flag. The
     * caller's thread blocks until every submitted cleanup task has finished.
     */
    public static void runOptimization(Context context) {
        loadConfig();
        executeStorageGoal(context);

    }

    private static void loadConfig() {
        JSONObject storageGoalConfig = CIPSMetricsContext.strategyController.getConfigValue("storageGoalOpt", new JSONObject());
        config = new StorageGoalOptConfig();

        // If the result is null or has no lfls object, the defaults stay: enabled, with no zombie
        // list.
        if (null != storageGoalConfig) {
            JSONObject lflsConfig = storageGoalConfig.optJSONObject("lfls");
            if (null != lflsConfig) {
                // A missing enable key counts as true, so the pass is on unless the config turns
                // it off.
                config.enable =lflsConfig.optBoolean("enable", true);
                JSONArray zombiesArray = lflsConfig.optJSONArray("zombieFiles");
                // zombieFiles stays null for a missing or empty array, and that later skips the
                // zombie task.
                if (null != zombiesArray && zombiesArray.length() > 0) {
                    config.zombieFiles = new ArrayList<>();
                    for (int i = 0; i < zombiesArray.length(); i++) {
                        config.zombieFiles.add(zombiesArray.optString(i));
                    }
                }

            }
        }
        //升级开关
        if (config.enable) {
            // Set before executeStorageGoal's guards, so a run that returns early still leaves 0
            // or -2 here.
            goalOptStatus = 0;
        } else {
            goalOptStatus = -2;
        }
    }

    private static void executeStorageGoal(Context context) {
        // Taken before the guards, so the reported cost also covers the two size scans.
        long costStart = SystemClock.elapsedRealtime();
        if (!TextUtils.equals(context.getPackageName(), CIPSMetricsUtil.HOST_PACKAGE_NAME)) {
            //只有主App才进行目标升级
            return ;
        }
        if (!CIPSStrategy.isStrategyEnabled()) {
            //策略开关没开
            return ;
        }
        if (null == config || !config.enable) {
            //配置为空, 或配置为false
            return;
        }


        // The key metricsTimestamp is only read here and this method never writes it, so the gate
        // depends on whatever else updates that key.
        long lastReportTime = CIPStorageCenter.instance(context,  CIPSMetricsUtil.METRICS_STORE_NAME)
                .getLong("metricsTimestamp", 0);
        // 1000*60*60*12 is 43,200,000 ms. A stored 0 means no timestamp exists, which also lets
        // the pass run.
        if ((0 == lastReportTime) || System.currentTimeMillis() - lastReportTime >= 1000 * 60 * 60 * 12) {
            //距上次指标时间戳超过12小时才执行
            FileMetricsUtil.AppStorageStats all = FileMetricsUtil.getAppStorageStats(context);
            // 450*1024*1024 is 471,859,200 bytes. A null stats result also stops the pass, and the
            // log then shows the text null instead of a size.
            if (null == all || all.dataBytes < 450 * 1024 * 1024) {
                //小于450M，不做升级
                Logger.getInstance().logMessage(STORAGE_GOAL_TAG,
                        "storageStats less 450M ", null != all ? all.dataBytes : "null");
                return;
            }
            //开启升级
            ExecutorService service = Jarvis.newFixedThreadPool("lflsStorageGoalOpt", 8);
            List<Future<?>> futures = new ArrayList<>();

            //僵尸文件清理
            List<String> zombies = config.zombieFiles;
            if (null != zombies && zombies.size() > 0) {
                // The task reads config.zombieFiles when it runs, not the local list, though both
                // hold the same reference at submission.
                futures.add(service.submit(new Runnable() {
                    @Override
                    public void run() {
                        Logger.getInstance().logMessage(STORAGE_GOAL_TAG, "executeLflsZombieFilesClean", config.zombieFiles);
                        CIPSZombieCleanTask.reportZombieFiles(config.zombieFiles);
                        incrementGoalOptStatus();
                    }
                }));
            }
            //Cache目录清理
            futures.add(service.submit(new Runnable() {
                @Override
                public void run() {
                    // Each directory task builds its own max_size_lru settings, while the DIO
                    // businesses use duration_size_lru from buildBusinessLRUConfig.
                    CIPSStrategy.LRUConfig lruConfig = new CIPSStrategy.LRUConfig(10, 1, null,"max_size_lru");
                    Logger.getInstance().logMessage(STORAGE_GOAL_TAG, "executeCacheClean");
                    CIPSCacheCleanTask.CacheCleaner cacheCleaner =  new CIPSCacheCleanTask.CacheCleaner(context.getCacheDir().getAbsolutePath(), lruConfig, null);
                    cacheCleaner.clean(true);
                    incrementGoalOptStatus();
                }
            }));
            //快影视频综合目录清理
            futures.add(service.submit(new Runnable() {
                @Override
                public void run() {
                    CIPSStrategy.LRUConfig lruConfig = new CIPSStrategy.LRUConfig(10, 1, null,"max_size_lru");
                    Logger.getInstance().logMessage(STORAGE_GOAL_TAG, "executeKwaiVideoClean");
                    // These absolute paths lie under the host package's data directory, which
                    // matches this app only because the package guard above has passed.
                    CIPSLRUCleanTask.cleanDirectoryByLru("/data/data/com.sankuai.meituan/files/.hodor/media_v3_scope", lruConfig);
                    incrementGoalOptStatus();
                }
            }));
            //AI数据清理
            futures.add(service.submit(new Runnable() {
                @Override
                public void run() {
                    CIPSStrategy.LRUConfig lruConfig = new CIPSStrategy.LRUConfig(10, 1, null,"max_size_lru");
                    Logger.getInstance().logMessage(STORAGE_GOAL_TAG, "executeAidataClean");
                    CIPSLRUCleanTask.cleanDirectoryByLru("/data/data/com.sankuai.meituan/files/cips/common/aidata/assets/aidata_ai/js/debug", lruConfig);
                    incrementGoalOptStatus();
                }
            }));

            // Below API 26 only the three or four directory tasks run, so the status can reach at
            // most 4.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //DIO业务类清理
                DioAccessRecorder dioAccessRecorder = new DioAccessRecorder(context);
                DioCleanerManager dioCleanerManager = new DioCleanerManager(context, dioAccessRecorder);
                // The map is filled completely before the first submitDioClean. Every task
                // receives the whole map together with the business key it should use.
                Map<String, ICIPSStrategyController.BusinessLRUConfig> localBusinessConfig = new HashMap<>();
                final ICIPSStrategyController.BusinessLRUConfig knbConfig = buildBusinessLRUConfig(20, 1, CIPSStrategy.LRUConfig.LocalDefault.TITANSX_WHITELIST);
                localBusinessConfig.put("knb", knbConfig);
                final ICIPSStrategyController.BusinessLRUConfig mrnConfig = buildBusinessLRUConfig(20, 1, Arrays.asList("rn_mrn_base*"));
                localBusinessConfig.put("mrn", mrnConfig);
                final ICIPSStrategyController.BusinessLRUConfig mmpConfig = buildBusinessLRUConfig(20, 1, null);
                localBusinessConfig.put("mmp", mmpConfig);
                final ICIPSStrategyController.BusinessLRUConfig mscConfig = buildBusinessLRUConfig(20, 1, null);
                localBusinessConfig.put("msc", mscConfig);
                final ICIPSStrategyController.BusinessLRUConfig mgcConfig = buildBusinessLRUConfig(20, 1, null);
                localBusinessConfig.put("mgc", mgcConfig);
                final ICIPSStrategyController.BusinessLRUConfig mgcDioConfig = buildBusinessLRUConfig(20, 1, null);
                localBusinessConfig.put("mgc_dio", mgcDioConfig);
                submitDioClean(service, futures, "knb", dioCleanerManager, localBusinessConfig);
                submitDioClean(service, futures, "mrn", dioCleanerManager, localBusinessConfig);
                submitDioClean(service, futures, "mmp", dioCleanerManager, localBusinessConfig);
                submitDioClean(service, futures, "msc", dioCleanerManager, localBusinessConfig);
                submitDioClean(service, futures, "mgc", dioCleanerManager, localBusinessConfig);
                submitDioClean(service, futures, "mgc_dio", dioCleanerManager, localBusinessConfig);

            }
            // Waits in submission order. A failed or interrupted wait is printed and skipped, so
            // the loop still waits for the rest before shutdown and the second measurement.
            for (Future<?> future : futures) {
                try {
                    future.get();
                }catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            // Every future has returned by now, so shutdown only releases the pool threads.
            service.shutdown();

            // Measured after every task has ended, so total_size reflects the cleanup.
            FileMetricsUtil.AppStorageStats end = FileMetricsUtil.getAppStorageStats(context, false);
            //上报
            Map<String, Object> optional = new HashMap<>();
            optional.put("total_size", end.dataBytes);
            optional.put("before_size", all.dataBytes);
            optional.put("goalOptStatus", goalOptStatus);
            optional.put("cost", SystemClock.elapsedRealtime() - costStart);
            // Time since process start, showing how soon after launch the pass finished.
            optional.put("startup_offset", SystemClock.elapsedRealtime() - TimeUtil.processStartElapsedTimeMillis());
            // The value is after minus before, so freed space shows as a negative number. For
            // example, 500 MB before and 470 MB after gives -31,457,280.
            Babel.report(new Log.Builder(null).reportChannel("metrics-meituan-android")
                    .tag("cips.storageGoalOpt")
                    .value(end.dataBytes -all.dataBytes)
                    .lv4LocalStatus(true)
                    .optional(optional).build());
        }
    }

    /**
     * Wraps one business's DioCleanerManager.runCleaner call in a pool task and adds its future to
     * the list, so the caller's wait loop covers it.
     */
    private static void submitDioClean(ExecutorService service, List<Future<?>> futures,
                                       final String bizName, final DioCleanerManager dioCleanerManager, final Map<String, ICIPSStrategyController.BusinessLRUConfig> localBusinessConfig) {
        futures.add(service.submit(new Runnable() {
            @Override
            public void run() {
                // Repeats the caller's API 26 check inside the task itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Logger.getInstance().logMessage(STORAGE_GOAL_TAG, "executeDioClean", bizName);
                    DioCleanerManager.runCleaner(bizName, dioCleanerManager, localBusinessConfig);
                    incrementGoalOptStatus();
                }
            }
        }));
    }

    /**
     * synchronized makes the read-add-write on the volatile field one step while several pool
     * threads finish at once. Without it, two increments could collapse into one.
     */
    private static synchronized void incrementGoalOptStatus() {
        goalOptStatus += 1;
    }

    /**
     * The same name list goes into both the duration_size_lru config and the business config.
     */
    private static ICIPSStrategyController.BusinessLRUConfig buildBusinessLRUConfig(int reserveTime, int reserveSize, List<String> nameInexclusive) {
        CIPSStrategy.LRUConfig lruConfig = new CIPSStrategy.LRUConfig(reserveTime, reserveSize, nameInexclusive, "duration_size_lru");
        return new ICIPSStrategyController.BusinessLRUConfig(true, null, lruConfig, null, null, nameInexclusive);
    }

    /**
     * Holds the settings from the lfls section of storageGoalOpt. enable defaults to true and
     * zombieFiles to null.
     */
    static class StorageGoalOptConfig {
        boolean enable = true;
        List<String> zombieFiles;
    }
}
