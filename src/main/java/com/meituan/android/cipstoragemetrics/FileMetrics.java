/*
 * Measures how much storage the app and the device use and reports it as metrics at most once a
 * day. init stores the shared metrics store, creates the single instance and registers it for
 * foreground/background switches. A report starts either from reportIfDue on an idle task or from
 * the first onEnterBackground, and the controller's delayed-report flag picks which path is live.
 * runReport fills the static baseReportData, sends app, device, sampled per-channel and
 * per-directory figures, then clears that map and trims the configured KV channels. A timestamp in
 * the metrics store spaces two reports at least one day apart.
 */
package com.meituan.android.cipstoragemetrics;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.dianping.networklog.Logan;
import com.google.gson.Gson;
import com.meituan.android.base.BaseConfig;
import com.meituan.android.cipstorage.CIPSChannelUsage;
import com.meituan.android.cipstorage.CIPSIdleTaskManager;
import com.meituan.android.cipstorage.CIPSMetricsContext;
import com.meituan.android.cipstorage.CIPSStrategy;
import com.meituan.android.cipstorage.CIPSStrategyController;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.meituan.android.cipstorage.CIPUtil;
import com.meituan.android.cipstorage.DioCleanerManager;
import com.meituan.android.cipstorage.StorageGoalOptimization;
import com.meituan.android.cipstorage.utils.CIPSMetricsUtil;
import com.meituan.android.cipstorage.utils.Logger;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.babel.MQC;
import com.meituan.android.common.kitefly.Log;
import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.android.singleton.UserCenterSingleton;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.meituan.Lifecycle.ActivityLifecycleCallbacksSingleton;
import com.sankuai.meituan.Lifecycle.ActivityLifecycleCallbacksWrapper;
import com.sankuai.meituan.Lifecycle.ApplicationSwitchMonitor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 目录文件监控
 */
public class FileMetrics implements ApplicationSwitchMonitor {
    // MQC 上报的 tag 与 key
    static final String STORAGE_DEVICE_TAG = "storage.device"; // 设备存储信息
    static final String STORAGE_APP_TAG = "storage.app"; // app存储信息
    static final String STORAGE_APP_LAST_TAG = "storage.app.last"; // app上次存储信息
    static final String LAST_TS_KEY = "last_ts"; // ts time stamp 上次的时间
    static final String STORAGE_APP_OLD_TAG = "storage.app.old"; // app老存储信息数据
    private static final String STORAGE_PATH_TAG = "storage.path"; // 路径存储信息
    private static final String STORAGE_INSTALLED_TAG = "storage.installed"; // 安装包文件存储
    private static final String CHANNEL_SIZE_TAG = "cips.channel.size"; // 记录分频道存储信息
    private static final String TYPE_KEY = "type"; // 类型
    private static final String PURPOSE_KEY = "purpose"; // 数据类型 总量/可用
    static final String INTERNAL_KEY = "internal";
    static final String EXTERNAL_KEY = "external";
    private static final String ALL_KEY = "all"; // type: all|internal|external
    private static final String TOTAL_KEY = "total"; // purpose: total|available|doc|cache|other
    private static final String AVAILABLE_KEY = "available"; // 可用存储
    private static final String DOC_KEY = "doc"; // 数据
    private static final String CACHE_KEY = "cache"; // 缓存
    private static final String CODE_KEY = "code"; // code
    private static final String PREF_KEY = "pref"; // pref
    private static final String OTHER_KEY = "other"; // other
    private final static char DASH_CHAR = '-';
    private static final String PATH_KEY = "path";
    private static final int MAX_REPORTED_PATHS = 5;
    private static final String CIPS_DIR_PREFIX = "cips/";
    private static final String FILES_DIR_PREFIX = "files/";
    private static final String CACHE_DIR_PREFIX = "cache/";
    private static final String LOG_TAG = "FileMetrics";

    // MQC 的 key 值
    private static final String DDLOAD_CHANNEL = "ddload"; // ddload 频道名
    public static final String METRICS_TIMESTAMP_KEY = "metricsTimestamp"; // 上次上报时间
    private static final String SD_WRITE_KEY = "sd-w"; // 是否有写权限
    static final String DEVICE_TOTAL_KEY = "device_total"; // 设备总存储量
    private static final String SD_READ_KEY = "sd-r"; // 是否有读取权限
    static final String DEVICE_AVAILABLE_KEY = "device_available"; // 设备可用存储
    /**
     * Set by every constructor call, so it holds the application context of the last FileMetrics
     * created; the static helpers such as getAppStorageMb read it.
     */
    private static Context appContext;
    static final String ACTIVE_DAYS_KEY = "active_days"; // 活跃天数
    /**
     * Shared extra fields attached to each report; non-null only between buildBaseReportData and
     * clearBaseReportData inside runReport, so reporting methods must run inside that window.
     */
    private static Map<String, Object> baseReportData; // 基础信息
    static final String GROUP_LUNCH_DAYS_KEY = "group_lunch_days"; // 上团购天数
    /**
     * Metrics store assigned in init; reportIfDue and onEnterBackground read the last report time
     * from it, so init must run before either of them.
     */
    private static CIPStorageCenter storageCenter; // metrics 数据存储
    private static final int BYTES_PER_MB = 1048576; // MB 数大小
    static final String ACTIVE_GAME_COUNT_KEY = "active_game_count"; // 活跃 game count
    public static final String HFHS_KEY = "hfhs"; // 高频高存标识
    static final String DAYS_SINCE_FIRST_USE_KEY = "days_since_first_use"; // 第一次使用天数
    private static FileMetrics instance;
    public static final String LFLS_KEY = "lfls"; // 低频低存标识
    static final String LFLS_L_KEY = "lfls_l"; // 上次低频低存标识
    public static final String LFLS_TRANS_KEY = "lfls_trans"; // 短频低存标识
    public static final String LFLS_TRANS_L_KEY = "lfls_trans_l"; // 上次短频低存标识
    static final String REAL_LFLS_KEY = "real_lfls";
    static final String APP_STORAGE_DATA_KEY = "app_storage_data"; // app data 存储
    static final String USER_ID_KEY = "user_id";// 用户id
    static final String GHFHS_KEY = "ghfhs";
    static final String REPORT_TIMESTAMP_KEY = "reportTimeStamp";
    // 用户频率统计 key
    static final String FREQUENCY_RECORD_KEY = "frequency_record";
    static final String FREQUENCY_TIMESTAMP_KEY = "frequency_timestamp";
    static final String FIRST_RECORD_TIMESTAMP_KEY = "first_record_timestamp";
    static final String ACTIVE_FREQUENCY_RECORD_KEY = "active_frequency_record";
    static final String ACTIVE_FREQUENCY_TIMESTAMP_KEY = "active_frequency_timestamp";
    /**
     * The trailing l makes the product a long; all the time checks in this class compare elapsed
     * milliseconds against it.
     */
    public static final long ONE_DAY_MILLIS = 24 * 3600 * 1000l; // 一天时间
    private static final String METRICS_GENERAL_TAG = "metrics_general"; // 常规上报key
    /**
     * Drawn once when the class loads, so one process keeps the same sampling outcome for every
     * report while the configured rate is unchanged.
     */
    private static final double RANDOM_SAMPLE_RATE = Math.random(); // 随机数，与云端采样率比较
    private static final String[] ABTEST_BIZ_TYPES = new String[]{
            "MRN", "MMP", "MSC", "KNB", "MGC", "MACH"};
    /**
     * Left null until the first isReportEnabled call, which caches the controller's answer for the
     * rest of the process.
     */
    private static Boolean reportEnabled = null;
    /**
     * Set by the Logan upload thread and never reset, so every later large-storage detail report
     * in the same process carries loganReported.
     */
    private static boolean loganReported = false;

    private final String appId;

    public FileMetrics(Context context, String appId) {
        appContext = context.getApplicationContext();
        this.appId = appId;
    }

    /**
     * 上报数据到MQC,携带额外数据
     *
     * @param tag      上报 tag
     * @param type     类型
     * @param purpose  总存储 可用存储
     * @param typeMap  分项存储数据
     * @param value    指定需要上报的总存储大小
     * @param optional 上报的额外数据
     */
    private void reportWithDetail(String tag, String type, String purpose, Map<String, Object> typeMap,
                                  long value, Map<String, Object> optional) {
        // type, purpose and the timestamp go in before optional, so a key of the same name in
        // optional replaces them; the AB keys go in last and win over both. optional must be
        // non-null, since HashMap.putAll throws on null.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(TYPE_KEY, type);
        map.put(PURPOSE_KEY, purpose);
        map.put(REPORT_TIMESTAMP_KEY, System.currentTimeMillis()); // 上报内容，添加时间戳
        map.putAll(optional); // 附加 base 信息
        for (String bizType : ABTEST_BIZ_TYPES) {
            map.put("autoCleanABTestKey_" + bizType, CIPSStrategy.getAbTestKey(bizType));
        }
        Logger.getInstance().logJoined(
                LOG_TAG,
                "reportWithDetail type:",
                tag,
                "option:",
                map);
        // value is the headline number of the metric and typeMap carries the per-item breakdown;
        // map travels as the optional fields.
        MQC.reportMetrics(METRICS_GENERAL_TAG, appId, tag, value, typeMap, null, map);
    }

    // 统计目录下每个子目录的大小，按频道名记入 channelUsages
    private void collectChannelUsage(File channelParentDir, Map<String, CIPSChannelUsage> channelUsages, boolean isCache) {
        // listFiles gives null when the path is not a readable directory, and that case is skipped
        // like an empty one.
        File[] channelDirs = channelParentDir.listFiles();
        if (channelDirs == null || channelDirs.length < 1) {
            return;
        }
        for (File channelDir : channelDirs) {
            // Numeric-heavy name parts are stripped first, so sibling directories that differ only
            // in such parts fall under one key and their sizes add up.
            String channelKey = "ddd::" + stripNumericParts(channelDir.getName());
            long dirSize = FileMetricsUtil.getDirSize(channelDir, null);
            CIPSChannelUsage channelUsage = channelUsages.get(channelKey);
            if (channelUsage == null) {
                channelUsage = new CIPSChannelUsage();
                channelUsages.put(channelKey, channelUsage);
            }
            if (isCache) {
                // nativeCount carries bytes here, not a file count. The cache pass fills
                // nativeCount and the other pass fills nativeSize. computeChannelSizes later reads
                // nativeCount as cache size. A key seen again in the same pass adds to its field.
                channelUsage.nativeCount += dirSize;
            } else {
                channelUsage.nativeSize += dirSize;
            }
        }
    }

    // paths 按大小排序，然后将最大的几条 paths 数据上报
    private void reportTopPaths(List<FileMetricsUtil.PathInfo> pathSizes,
                                String type, String purpose, boolean ignoreKnownDir, Map<String, Object> optional) {
        // The list is sorted in place, so the caller's list comes back reordered; the caller
        // clears it before the next scan.
        if (pathSizes == null || pathSizes.isEmpty()) {
            return;
        }
        // Sorts by size in descending order, so the loop reaches the largest paths first.
        Collections.sort(pathSizes, new Comparator<FileMetricsUtil.PathInfo>() {
            @Override
            public int compare(FileMetricsUtil.PathInfo pathInfo, FileMetricsUtil.PathInfo other) {
                if (pathInfo.size < other.size) {
                    return 1;
                }
                if (pathInfo.size > other.size) {
                    return -1;
                }
                return 0;
            }
        });
        int count = 0;
        Map<String, Object> data = new HashMap<String, Object>();
        for (FileMetricsUtil.PathInfo pathInfo : pathSizes) {
            // Only paths that were actually reported count toward the limit of five; skipped
            // entries do not use up a slot.
            if (count >= MAX_REPORTED_PATHS) {
                return;
            }
            // The cips directory is always left out. With ignoreKnownDir the files and cache
            // directories are left out too, because the caller scans and reports them separately.
            if (pathInfo.name.equalsIgnoreCase(CIPS_DIR_PREFIX) ||
                    (ignoreKnownDir && (pathInfo.name.equalsIgnoreCase(FILES_DIR_PREFIX) ||
                            pathInfo.name.equalsIgnoreCase(CACHE_DIR_PREFIX)))) {
                continue;
            }
            data.clear();
            data.put(TYPE_KEY, type);
            data.put(PURPOSE_KEY, purpose);
            data.put(PATH_KEY, pathInfo.name);
            // 附带上一些数据对象
            data.putAll(optional);
            // Each path is sent as its own metric, with its byte size as the value.
            reportGeneral(STORAGE_PATH_TAG, pathInfo.size, data);
            ++count;
        }
    }

    /**
     * 对配置的频道执行 mmkv trim，并打印 trim 前后的文件大小
     */
    private void trimMmkvChannels() {
        // Trimming runs only when the config switch is on and the list has at least one channel;
        // otherwise both settings are logged so the skip can be traced.
        if (FileMetricsConfig.channelListEnabled && FileMetricsConfig.channelList != null
                && !FileMetricsConfig.channelList.isEmpty()) {
            for (String channel : FileMetricsConfig.channelList) {
                // This local store shadows the static metrics store; every configured channel gets
                // its own instance.
                CIPStorageCenter storageCenter = CIPStorageCenter.instance(appContext, channel);
                String mmkvPath = CIPUtil.getKVFilePath(channel, CIPStorageConfig.DEFAULT);
                Logger.getInstance().logJoined(LOG_TAG, "trimMMKV beforeTrim channel:",
                        channel, "fileSize:", new File(mmkvPath).length(), "used:", storageCenter.getKVFileUsedSize());
                // Length of the file on disk and used size are logged on both sides of trim, so
                // the log shows how much the file shrank.
                storageCenter.trim();
                Logger.getInstance().logJoined(LOG_TAG, "trimMMKV afterTrim channel:",
                        channel, "fileSize:", new File(mmkvPath).length(), "used:", storageCenter.getKVFileUsedSize());
            }
        } else {
            Logger.getInstance().logJoined(LOG_TAG, "trimMMKV failed, trimMMKVEnable:",
                    FileMetricsConfig.channelListEnabled, "trimMMKVChannelList:", FileMetricsConfig.channelList);
        }
    }

    /**
     * 记录使用天数
     *
     * @param context 上下文
     */
    public static void reportUserFrequency(Context context) {
        // Active visits are recorded only while the HFHS config is enabled; the same switch gates
        // the HFHS fields in buildBaseReportData.
        FileMetricsConfig.HFHSConfig hfhsConfig = FileMetricsConfig.getHfhsConfig();
        if (hfhsConfig.enable) {
            UserFrequencyRecorder.onActiveVisit(context);
        }
    }

    // ddload 频道按子目录拆分统计
    private void collectDdloadUsage(CIPSChannelUsage ddloadUsage, Map<String, Object> storageMap,
                                    HashMap<String, Object> storageTypeMap, HashMap<String, Object> cacheTypeMap,
                                    HashMap<String, Object> totalTypeMap) {
        // Keys here are per-subdirectory names of the ddload channel, kept apart from the scanned
        // channel map so that they do not merge with other channels.
        Map<String, CIPSChannelUsage> usageMap = new HashMap<>();
        // ddload
        storageMap.put("ddTotal", ddloadUsage.nativeCount + ddloadUsage.nativeSize);
        // The STORAGE_ONLY directory goes through the non-cache pass into nativeSize, and the
        // NEITHER directory through the cache pass into nativeCount. A subdirectory name found
        // under both ends up in one entry that has both fields filled.
        File ddloadNativeExtDir = CIPStorageCenter.requestFilePath(appContext, DDLOAD_CHANNEL, null, CIPStorageConfig.STORAGE_ONLY);
        collectChannelUsage(ddloadNativeExtDir, usageMap, false);
        File ddloadNativeDir = CIPStorageCenter.requestFilePath(appContext, DDLOAD_CHANNEL, null, CIPStorageConfig.NEITHER);
        collectChannelUsage(ddloadNativeDir, usageMap, true);
        // Each ddload subdirectory then lands in the three size maps under its own key instead of
        // one ddload entry.
        for (Map.Entry<String, CIPSChannelUsage> entry : usageMap.entrySet()) {
            computeChannelSizes(entry.getValue(), entry.getKey(), storageTypeMap, cacheTypeMap, totalTypeMap);
        }
    }

    // 计算频道的存储、缓存和总大小（MB），超过 0.01MB 才记录
    private void computeChannelSizes(CIPSChannelUsage channelUsage, String channelKey,
                                     HashMap<String, Object> storageTypeMap, HashMap<String, Object> cacheTypeMap,
                                     HashMap<String, Object> totalTypeMap) {
        // Bytes become MB. Example: nativeSize 2097152 and userSize 0 give 2.0. The 0.01 MB
        // cut-off below is about 10486 bytes.
        double size = (channelUsage.nativeSize + channelUsage.userSize) * 1.0 / BYTES_PER_MB;
        // Cache size comes from the count fields, because collectChannelUsage stores cache bytes
        // in nativeCount.
        double count = (channelUsage.nativeCount + channelUsage.userCount) * 1.0 / BYTES_PER_MB;
        double kvSize = channelUsage.extraSize * 1.0 / BYTES_PER_MB;
        // The total adds extraSize on top. Example: 2.0 storage, 0.0048 cache and 0 extra give
        // 2.0048; that channel goes into the storage and total maps but not into the cache map.
        double total = size + count + kvSize;
        if (size > 0.01) {
            storageTypeMap.put(channelKey, size);
        }
        if (count > 0.01) {
            cacheTypeMap.put(channelKey, count);
        }
        if (total > 0.01) {
            totalTypeMap.put(channelKey, total);
        }
    }

    private void buildBaseReportData(boolean isAfterIdleTask) {
        // 基础信息初始化
        baseReportData = new HashMap<>();
        // Reads the same store that init assigns to the static field, opened again here by its
        // channel name.
        CIPStorageCenter metricsStorageCenter = CIPStorageCenter.instance(appContext, "mtplatform_cipsMetrics");
        baseReportData.put(ACTIVE_DAYS_KEY, metricsStorageCenter.getInteger(ACTIVE_DAYS_KEY, 0)); // 活跃天数
        baseReportData.put(DEVICE_TOTAL_KEY, FileMetricsUtil.getTotalDataBytes()); // 设备总存储
        baseReportData.put(DEVICE_AVAILABLE_KEY, FileMetricsUtil.getAvailableDataBytes()); // 设备可用存储
        baseReportData.put(DAYS_SINCE_FIRST_USE_KEY, metricsStorageCenter.getLong(DAYS_SINCE_FIRST_USE_KEY, 0L)); // 第一次使用距离当前的时间跨度
        baseReportData.put("isAfterIdleTask", isAfterIdleTask); // 在空闲任务之后的上报结果
        baseReportData.put("goalOptStatus", StorageGoalOptimization.goalOptStatus); // 目标存储情况
        // The last flags are read before the current values overwrite them below, so the report
        // carries the previous run's value. The default -1 means nothing was stored yet, and then
        // the key is left out.
        int lastReportDays = metricsStorageCenter.getInteger(LFLS_L_KEY, -1);
        if (lastReportDays >= 0) {
            baseReportData.put(LFLS_L_KEY, lastReportDays); // 上次低频低存标识
        }
        int lastTransDays = metricsStorageCenter.getInteger(LFLS_TRANS_L_KEY, -1);
        if (lastTransDays >= 0) {
            baseReportData.put(LFLS_TRANS_L_KEY, lastTransDays); // 上次短频低存标识
        }
        // real_lfls is added only when the sensitive state equals 2 and the user is also
        // low-frequency and low-storage; in every other case the key is absent.
        if (CIPSStrategy.getStorageSensitiveState() == 2L && CIPSStrategy.isLowFreqAndStorageUser()) {
            baseReportData.put(REAL_LFLS_KEY, 1);
        }
        int lfls = CIPSStrategy.isLowFreqAndStorageUser() ? 1 : 0;
        baseReportData.put(LFLS_KEY, lfls); // 低频低存标识
        // Stored now so that the next run reports it as lfls_l.
        metricsStorageCenter.setInteger(LFLS_L_KEY, lfls); // 本地存储
        int lflsTrans = CIPSStrategy.getLowFreqTransStatus();
        baseReportData.put(LFLS_TRANS_KEY, lflsTrans); // 短频低存标识
        metricsStorageCenter.setInteger(LFLS_TRANS_L_KEY, lflsTrans); // 本地存储
        FileMetricsConfig.HFHSConfig hfhsConfig = FileMetricsConfig.getHfhsConfig();
        if (hfhsConfig.enable) {
            // 开启高频高存标记
            int lglDays = metricsStorageCenter.getInteger(GROUP_LUNCH_DAYS_KEY, 0); // 上团购天数
            baseReportData.put(GROUP_LUNCH_DAYS_KEY, lglDays);
            int activeGameCount = GameCountRecorder.getActiveGameCount(appContext); // 活跃 game count
            baseReportData.put(ACTIVE_GAME_COUNT_KEY, activeGameCount);
            // hfhs is 1 only if all three hold. Example: with 128 GB total and storagePercent 0.2,
            // at least 25.6 GB must be free, on top of the day and game-count thresholds.
            int hfhs = lglDays >= hfhsConfig.groupLunchDay && activeGameCount >= hfhsConfig.activeGameCount && FileMetricsUtil.getAvailableDataBytes()
                    >= (FileMetricsUtil.getTotalDataBytes() * hfhsConfig.storagePercent) ? 1 : 0;
            baseReportData.put(HFHS_KEY, hfhs);
        }
        // The stored count is trusted only when it was stamped at the start of yesterday. The
        // fallback default differs: -1 means a matching stamp but no count, and -2 means the stamp
        // is missing or from another day.
        if (metricsStorageCenter.getLong("last_active_game_count_timestamp", 0) == CIPSMetricsUtil.getYesterdayStartMillis()) {
            // 上游戏界面 count
            baseReportData.put("last_active_game_count",
                    metricsStorageCenter.getInteger("last_active_game_count", -1));
            int ghfhs = CIPSStrategy.isGameCountOverLimit() ? 1 : 0;
            baseReportData.put(GHFHS_KEY, ghfhs);
        } else {
            baseReportData.put("last_active_game_count",
                    metricsStorageCenter.getInteger("last_active_game_count", -2));
        }
        if (FileMetricsConfig.getHfhsConfig().enable) {
            baseReportData.put("last_game_count", GameCountRecorder.getGameCountLastDay(appContext));// 上次 game count
        }
        baseReportData.put("ab_arena_key", CIPSStrategy.getArenaKey());// arena 对 key
        // Logged-out users are reported with id 0, so the field is always present.
        if (UserCenterSingleton.getInstance().isLogin()) {// 用户 id
            baseReportData.put(USER_ID_KEY, UserCenterSingleton.getInstance().getUser().id);
        } else {
            baseReportData.put(USER_ID_KEY, 0);
        }
        baseReportData.put("storageSensitive", CIPSStrategy.getStorageSensitiveState()); // storage sensitive
        String configVersion = metricsStorageCenter.getString("config_version", "");// 配置版本
        if (!TextUtils.isEmpty(configVersion)) { // 当前 cips配置版本
            baseReportData.put("test_config_version", configVersion);// 在报文中补充数据
        }
        // App storage stats are read only on API 26 and up; on older systems the key is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // app 存储
            FileMetricsUtil.AppStorageStats appStorageStats = FileMetricsUtil.getAppStorageStats(appContext);
            if (appStorageStats != null) {
                baseReportData.put(APP_STORAGE_DATA_KEY, appStorageStats.dataBytes);// 记录 app 数据大小
            }
        }
    }

    // 记录游戏界面
    public static void recordGameCount(Context context, String className) {
        // Game visits are recorded only while HFHS is enabled for this context.
        if (FileMetricsConfig.isHfhsEnabled(context)) {
            GameCountRecorder.recordGameVisit(context, className);
        }
    }

    // 是否延迟到空闲任务中上报
    private static boolean isReportEnabled() {
        // The cached value is the controller's delayed-report flag. When it is true, reportIfDue
        // sends reports and onEnterBackground returns early; when it is false, the reverse holds.
        if (reportEnabled == null) {
            reportEnabled = CIPSStrategyController.getInstance().isStorageReportDelayed();
        }
        return reportEnabled;
    }

    // 当前应用数据存储总量，单位MB
    public static double getAppStorageMb() {
        // Converts the app's data bytes to MB. It needs appContext, so a FileMetrics must have
        // been constructed first.
        return FileMetricsUtil.getAppStorageStats(appContext).dataBytes * 1.0 / BYTES_PER_MB;
    }

    // 过滤掉 非频道的 字符串 比如 time stamp 值
    static String stripNumericParts(String str) {
        // Example: "abc_1234_de5" splits into abc (0 digits, kept), 1234 (4 of 4 digits, dropped)
        // and de5 (1 of 3, kept), which gives "abc_de5". Empty parts have length 0 and pass the
        // check, so "a__b" comes back unchanged.
        String[] parts = str.split("_");
        StringBuilder builder = new StringBuilder();
        // 数字字符超过一半的片段会被移除
        boolean firstPart = true;
        for (String part : parts) {
            int strLength = part.length();
            int numericCount = 0;
            for (int i = 0; i < strLength; i++) {
                char ch = part.charAt(i);
                if (ch >= '0' && ch <= '9') {
                    ++numericCount;
                }
            }
            // if there is more numeric characters than other characters, ignore the string
            if (numericCount * 2 <= strLength) {
                // The separator is written before every kept part except the first, so dropping
                // leading parts leaves no leading underscore.
                if (!firstPart) {
                    builder.append("_");
                } else {
                    firstPart = false;
                }
                builder.append(part);
            }
        }
        return builder.toString();
    }

    /**
     * The order matters: storageCenter and instance are set before reporting can happen, because
     * reportIfDue returns while instance is null and both report paths read storageCenter.
     */
    public static void init(Context context, String appId) {
        storageCenter = CIPStorageCenter.instance(context, "mtplatform_cipsMetrics"); // 分频道处理 metrics
        ActivityLifecycleCallbacksWrapper callbacksWrapper = ActivityLifecycleCallbacksSingleton.getInstance();
        UserFrequencyRecorder userFrequencyRecorder = new UserFrequencyRecorder(context);
        // The user-frequency recorder is registered before this instance, so on a switch it is
        // notified first if the wrapper keeps registration order.
        callbacksWrapper.registerSwitchMonitor(userFrequencyRecorder);
        instance = new FileMetrics(context, appId);
        FileMetricsConfig.init(context);
        CIPSIdleTaskManager.getInstance().init();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DioCleanerManager.initDioLruTask(context);
        }
        StorageGoalOptimization.runOptimization(context);
        // Registered after config and strategy setup, so the first background event finds
        // FileMetricsConfig initialised.
        callbacksWrapper.registerSwitchMonitor(instance);
        CIPSStrategy.enable();
        Logger.getInstance().logJoined(LOG_TAG, "init");
    }

    private void reportStorage() {
        // App and device storage are reported on the calling thread; per-channel storage only when
        // this process falls inside the sampled rate.
        reportAppStorage();
        reportDeviceStorage();
        // 分频道上报
        if (shouldSample()) {
            reportChannelStorage();
        }
        // The reference is copied into a local before the thread starts, because runReport clears
        // the static field right after this method returns; the legacy report still reads the
        // fields built for this run.
        final Map<String, Object> reportBasInfo = baseReportData;
        Jarvis.newThread("app_storage_old", new Runnable() {
            @Override
            public void run() {
                try {
                    // The directory walk runs on its own thread, and any Throwable is caught there
                    // so it cannot end that thread with an uncaught error.
                    reportLegacyAppStorage(reportBasInfo);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // app 存储情况上报
    private void reportAppStorage() {
        // Keys are joined with a dash, such as internal-cache and internal-code; the code size is
        // added only when positive.
        Map<String, Object> data = new HashMap<String, Object>();
        FileMetricsUtil.AppStorageStats appStorageStats = FileMetricsUtil.getAppStorageStats(appContext, false);
        data.put(INTERNAL_KEY + DASH_CHAR + CACHE_KEY, appStorageStats.cacheBytes); // 内部缓存的数据
        if (appStorageStats.appBytes > 0) {
            data.put(INTERNAL_KEY + DASH_CHAR + CODE_KEY, appStorageStats.appBytes);
        }
        // 上次app数据存储内容
        long lastAppStorageSize = storageCenter.getLong(STORAGE_APP_LAST_TAG, -1);
        // The previous run's size and its timestamp are attached only when an earlier run stored a
        // positive size.
        if (lastAppStorageSize > 0) {
            data.put(STORAGE_APP_LAST_TAG, lastAppStorageSize);
            data.put(LAST_TS_KEY, storageCenter.getLong(LAST_TS_KEY, -1));
        }
        // 读取 data 数据
        long totalDataBytes = appStorageStats.dataBytes;
        reportWithDetail(STORAGE_APP_TAG, ALL_KEY, TOTAL_KEY, data, totalDataBytes, baseReportData);

        // 首次记录总存储大小
        double db = storageCenter.getDouble("total_size", 0);
        // total_size is written only when no positive value is stored yet, so it keeps the first
        // size ever measured.
        if (db <= 0) {
            storageCenter.setDouble("total_size", totalDataBytes);
        }
        // Saved after reporting, so the next run reports this value as the previous size.
        storageCenter.setLong(STORAGE_APP_LAST_TAG, totalDataBytes);
        storageCenter.setLong(LAST_TS_KEY, System.currentTimeMillis());

        double totalStorageMB = totalDataBytes * 1.0 / BYTES_PER_MB;
        // The Logan upload of today's log starts only above 500 MB, for low-frequency low-storage
        // users, and only when remote config enables it.
        if (totalStorageMB > 500 && CIPSStrategy.isLowFreqAndStorageUser()
                && CIPSMetricsContext.strategyController.getConfigValue("enableLoganReport", false)) { // 当前处在低频低存状态，才允许上传
            Jarvis.newThread("logan_report", new Runnable() {
                @Override
                public void run() {
                    Logan.s(new String[]{new SimpleDateFormat("yyyy-MM-dd").format(
                            new Date(System.currentTimeMillis()))},
                            BaseConfig.extraKey, "low_activity_users_report");
                    // Set only after Logan.s returns on this thread, so a large-storage detail
                    // sent earlier in the same run may not see it.
                    loganReported = true;
                }
            }).start();
        }
        if (totalStorageMB > FileMetricsConfig.storageThreshold) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Rounds to two decimals in MB. Example: 1.234 MB gives 123.4, which rounds to 123
                // and then divides back to 1.23.
                reportLargeStorageDetail(Math.round(totalDataBytes * 100.0 / BYTES_PER_MB) / 100.0);
            }
        }
    }

    // 直接上报老版本存储数据
    private void reportLegacyAppStorage(Map<String, Object> optional) {
        Map<String, Object> data = new HashMap<String, Object>();
        // The elapsed time of the whole directory walk is reported as storage.app-cost.
        long start = SystemClock.elapsedRealtime();
        List<FileMetricsUtil.PathInfo> paths = new ArrayList<>();
        // The data directory scan uses ignoreKnownDir, because its files and cache subdirectories
        // are reported by the scans that follow.
        long totalInternalSize = FileMetricsUtil.getDirSize(FileMetricsUtil.getAppDataDir(appContext), paths);
        reportTopPaths(paths, INTERNAL_KEY, OTHER_KEY, true, optional);
        paths.clear();
        long totalCacheSize = FileMetricsUtil.getDirSize(appContext.getCacheDir(), paths);
        data.put(INTERNAL_KEY + DASH_CHAR + CACHE_KEY, totalCacheSize);
        reportTopPaths(paths, INTERNAL_KEY, CACHE_KEY, false, optional);
        paths.clear();
        long totalFilesSize = FileMetricsUtil.getDirSize(appContext.getFilesDir(), paths);
        data.put(INTERNAL_KEY + DASH_CHAR + DOC_KEY, totalFilesSize);
        reportTopPaths(paths, INTERNAL_KEY, DOC_KEY, false, optional);
        paths.clear();
        long sharedPrefsSize = FileMetricsUtil.getDirSize(FileMetricsUtil.getSharedPrefsDir(appContext), null);
        data.put(INTERNAL_KEY + DASH_CHAR + PREF_KEY, sharedPrefsSize);
        // other is what is left after cache, prefs and files. Example: 100 MB total, 30 MB cache,
        // 5 MB prefs and 40 MB files give 25 MB.
        data.put(INTERNAL_KEY + DASH_CHAR + OTHER_KEY,
                totalInternalSize - totalCacheSize - sharedPrefsSize - totalFilesSize);

        // The external directories repeat the internal pattern, but prefs is not split out there.
        long totalExternalSize = FileMetricsUtil.getDirSize(FileMetricsUtil.getExternalAppDir(appContext), paths);
        reportTopPaths(paths, EXTERNAL_KEY, OTHER_KEY, true, optional);
        paths.clear();
        long totalExternalCacheSize = FileMetricsUtil.getDirSize(appContext.getExternalCacheDir(), paths);
        data.put(EXTERNAL_KEY + DASH_CHAR + CACHE_KEY, totalExternalCacheSize);
        reportTopPaths(paths, EXTERNAL_KEY, CACHE_KEY, false, optional);
        paths.clear();
        long totalExternalFileSize = FileMetricsUtil.getDirSize(appContext.getExternalFilesDir(""), paths);
        data.put(EXTERNAL_KEY + DASH_CHAR + DOC_KEY, totalExternalFileSize);
        reportTopPaths(paths, EXTERNAL_KEY, DOC_KEY, false, optional);
        paths.clear();
        data.put(EXTERNAL_KEY + DASH_CHAR + OTHER_KEY, totalExternalSize - totalExternalCacheSize - totalExternalFileSize);
        data.put("storage.app-cost", SystemClock.elapsedRealtime() - start);
        // The headline value is internal plus external bytes, and the breakdown goes in as the
        // type map.
        reportWithDetail(STORAGE_APP_OLD_TAG, ALL_KEY, TOTAL_KEY, data, totalInternalSize + totalExternalSize, optional);
    }

    // 分频道存储上报
    private void reportChannelStorage() {
        HashMap<String, Object> dataType = new HashMap<>(); // 存储类型
        HashMap<String, Object> cacheTypeMap = new HashMap<>();
        HashMap<String, Object> totalTypeMap = new HashMap<>();
        // 单独记录 ddload 的统计信息
        HashMap<String, Object> storageMap = new HashMap<>();
        long timeStamp = System.currentTimeMillis();
        Logger.getInstance().logJoined(LOG_TAG, "reportCIPSStorage，开始计算各频道存储，timestamp:", timeStamp); // CIPS 存储信息计算
        // KV size is summed on its own into channelSize, while totalSize uses extraSize; the two
        // sums are reported separately.
        long channelSize = 0; // 所有频道 KV 存储大小
        long nativeSize = 0; // 存储类型总大小
        long userSize = 0;
        long totalSize = 0;
        int channelCount = 0; // channel 总数量
        // The byte sums below cover every scanned channel, including ddload, before any
        // per-channel MB filtering.
        Map<String, CIPSChannelUsage> result = CIPStorageCenter.scanChannelUsage(appContext, true);
        for (Map.Entry<String, CIPSChannelUsage> entry : result.entrySet()) {
            CIPSChannelUsage value = entry.getValue();
            long vNative = value.nativeSize + value.userSize;
            long vUser = value.nativeCount + value.userCount;
            nativeSize += vNative;
            userSize += vUser;
            totalSize += vNative + vUser + value.extraSize;
            channelSize += value.kvSize;
            channelCount++;
            // 整理单个频道的存储大小
            final String channelKey = entry.getKey();
            // ddload is split into its subdirectories; every other channel is one entry under its
            // own key.
            if (DDLOAD_CHANNEL.equals(channelKey)) {
                collectDdloadUsage(value, storageMap, dataType, cacheTypeMap,
                        totalTypeMap);
            } else {
                computeChannelSizes(value, channelKey, dataType, cacheTypeMap, totalTypeMap);
            }
        }

        // Directories set in config are measured directly and added only to the total map; their
        // bytes do not enter totalSize.
        Map<String, String> channels = FileMetricsConfig.getChannels();
        if (channels != null) {
            for (Map.Entry<String, String> channelMap : channels.entrySet()) {
                final String channelKey = channelMap.getKey();
                File dir = new File(channelMap.getValue());
                if (dir.exists()) {
                    long channelSize2 = FileMetricsUtil.getDirSize(dir, null);
                    double cacheSize = channelSize2 * 1.0 / BYTES_PER_MB;
                    if (cacheSize > 0.01) {
                        totalTypeMap.put(channelKey, cacheSize);
                    }
                }
            }
        }

        // 附加 ab 实验，key 上报
        Map<String, Object> extra = new HashMap<>(baseReportData);
        for (String abTestKey : ABTEST_BIZ_TYPES) {
            extra.put("autoCleanABTestKey_" + abTestKey,
                    CIPSStrategy.getAbTestKey(abTestKey)); // 每一类的 ab 实验
        }
        extra.put(REPORT_TIMESTAMP_KEY, System.currentTimeMillis()); // 上报时间戳
        extra.put("channel_count", channelCount);
        extra.put("kv_total_size", channelSize);

        Logger.getInstance().logJoined(LOG_TAG, "reportCIPSStorage typeMap:",
                extra, "，分频道存储计算耗费时间:", System.currentTimeMillis() - timeStamp);
        // The same extra map goes to all three reports, with only its type changed before each
        // one.
        extra.put(TYPE_KEY, "storage");// type:storage;value:bytes
        reportChannelSize(CHANNEL_SIZE_TAG, nativeSize, extra, dataType);
        extra.put(TYPE_KEY, CACHE_KEY); // type:cache;value:bytes
        reportChannelSize(CHANNEL_SIZE_TAG, userSize, extra, cacheTypeMap);
        extra.put(TYPE_KEY, TOTAL_KEY); // type
        reportChannelSize(CHANNEL_SIZE_TAG, totalSize, extra, totalTypeMap);
    }

    // 设备存储信息上报
    private void reportDeviceStorage() {
        Map<String, Object> data = new HashMap<String, Object>();
        // Total and available space are sent as two separate reports that differ in purpose.
        long totalDataBytes = FileMetricsUtil.getTotalDataBytes(); // 设备总存储空间
        data.put(INTERNAL_KEY, totalDataBytes);
        reportWithDetail(STORAGE_DEVICE_TAG, ALL_KEY, TOTAL_KEY, data, totalDataBytes, baseReportData);
        data.clear();
        long availableDataBytes = FileMetricsUtil.getAvailableDataBytes(); // 可用存储空间
        data.put(INTERNAL_KEY, availableDataBytes);
        reportWithDetail(STORAGE_DEVICE_TAG, ALL_KEY, AVAILABLE_KEY, data, availableDataBytes, baseReportData);
        // A failure in the permission check or the package scan is swallowed, so the two device
        // reports above still stand.
        try {
            Map<String, Object> storage = new HashMap<String, Object>(); // 权限及安装包大小
            // SD卡读写权限.
            IPermissionGuard permGuard = Privacy.createPermissionGuard();
            if (permGuard != null) {
                storage.put(SD_WRITE_KEY, permGuard.checkPermission(appContext, "Storage.write", "__checkOnly"));
                storage.put(SD_READ_KEY, permGuard.checkPermission(appContext, "Storage.read", "__checkOnly"));
            }
            // 取安装包的大小
            File file = new File(appContext.getPackageResourcePath());
            // The size of the directory that holds the package resource file is reported as the
            // installed size, or 0 when the path has no parent.
            File parentDir = file.getParentFile();
            long packageSize = parentDir != null ? FileMetricsUtil.getDirSize(parentDir, null) : 0;
            // Base fields are added after the permission keys, so a base key with the same name
            // would replace them.
            storage.putAll(baseReportData);
            reportGeneral(STORAGE_INSTALLED_TAG, packageSize, storage);
        } catch (Throwable e) {

        }
    }

    /**
     * 上报应用目录下的大文件详情
     *
     * @param total 应用总存储量，单位MB
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void reportLargeStorageDetail(double total) {
        // Runs only when the strategy controller enables cleaning by default.
        if (!isStorageMetricsAllowed()) {
            return;
        }
        // Scans the parent of the files directory with the configured size threshold; nothing is
        // reported when the calculator returns no files.
        DirectorySizeCalculator.FileInfo fileInfo = DirectorySizeCalculator.calculate(
                appContext.getFilesDir().getParentFile().toPath(), FileMetricsConfig.fileSizeThreshold);
        if (fileInfo.getFiles().isEmpty()) {
            return;
        }
        // Only the first entry of the calculator's file list is serialised as the detail JSON.
        String json = new Gson().toJson(fileInfo.getFiles().get(0));
        // A LinkedHashMap keeps insertion order, so total_size comes first, then loganReported,
        // then the base fields.
        HashMap<String, Object> data = new LinkedHashMap<>();
        data.put("total_size", total); // 总存储量
        if (loganReported) {
            data.put("loganReported", Boolean.TRUE); // logan 是否已上报
        }
        data.putAll(baseReportData);
        String detailKey;
        // Low-frequency low-storage users get a separate tag, so their detail reports can be
        // queried on their own.
        if (CIPSStrategy.isLowFreqAndStorageUser()) {
            detailKey = "cips.lfls.largestoragedetail";
        } else {
            detailKey = "cips.largestoragedetail";
        }
        Log log = new Log.Builder(null)
                .reportChannel("metrics-meituan-android")
                .tag(detailKey)
                .value(fileInfo.getSize())
                .details(json)
                .lv4LocalStatus(true)
                .optional(data).build();
        Babel.report(log);
    }

    private void runReport(boolean isAfterIdleTask) {
        try {
            // The order is fixed: base data must exist before the reports read it, and it is
            // cleared right after. A Throwable at any step skips the steps after it.
            buildBaseReportData(isAfterIdleTask);
            reportStorage();
            clearBaseReportData();
            // KV trimming runs last, so the storage figures reported above are taken before the
            // trim.
            trimMmkvChannels();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 空闲任务中执行上报工作，距上次上报超过一天才上报。
     */
    public static void reportIfDue() {
        // Returns while init has not run.
        if (instance == null) {
            return;
        }
        if (isReportEnabled()) {
            long time = storageCenter.getLong(METRICS_TIMESTAMP_KEY, 0); // 上次上报时间
            // 0 means no report yet. Example: last report at 10:00 and a call at 09:00 the next
            // day is 23 hours later, so it is skipped.
            if (0 == time || System.currentTimeMillis() - time >= ONE_DAY_MILLIS) {
                // The timestamp is written before the report runs, so an error inside runReport
                // still blocks another try for a day.
                storageCenter.setLong(METRICS_TIMESTAMP_KEY, System.currentTimeMillis()); // 设置时间戳
                // Runs synchronously on the idle task's thread.
                instance.runReport(true);
            }
        }
    }

    @Override
    public void onEnterForeground() {
    }

    @Override
    public void onEnterBackground() {
        // Unregisters on the first background switch, so this path is tried at most once per
        // registration, even when it returns early below.
        ActivityLifecycleCallbacksSingleton.getInstance().unregisterSwitchMonitor(this);
        // In delayed mode, reporting is left to reportIfDue.
        if (isReportEnabled()) {
            return;
        }
        long time = storageCenter.getLong(METRICS_TIMESTAMP_KEY, 0); // 上次上报时间
        // A stored time of 0 means no report yet and lets the report through.
        if (time > 0 && System.currentTimeMillis() - time < ONE_DAY_MILLIS) {
            return;
        }
        storageCenter.setLong(METRICS_TIMESTAMP_KEY, System.currentTimeMillis()); // 一天上报一次
        // The report runs on a new worker thread so the background transition does not wait for
        // the scans.
        Jarvis.newThread("mtplatform_cipsMetrics", new Runnable() {
            @Override
            public void run() {
                runReport(false);
            }
        }).start();
    }

    private void clearBaseReportData() {
        // After this, baseReportData is null until the next buildBaseReportData.
        baseReportData = null;
    }

    private static boolean shouldSample() {
        // Example: a draw of 0.3 with a rate of 0.5 samples this process; with a rate of 0.2 it
        // does not.
        return RANDOM_SAMPLE_RATE <= FileMetricsConfig.getRate(); // 云端控制采样
    }

    /**
     * 是否允许上报存储数据
     */
    private static boolean isStorageMetricsAllowed() {
        return CIPSMetricsContext.strategyController.isCleanEnabledByDefault();
    }

    // 通用语义上报数据
    private void reportGeneral(String tag, long spend, Map<String, Object> data) {
        // No type map is sent; the values go only as the optional data.
        MQC.reportMetrics(METRICS_GENERAL_TAG, appId, tag, spend, null, null, data);
    }

    /**
     * channelSpend is the per-channel map in MB, while spend is the byte sum.
     */
    private void reportChannelSize(String tag, long spend, Map<String, Object> data, Map<String, Object> channelSpend) {
        MQC.reportMetrics(METRICS_GENERAL_TAG, appId, tag, spend, channelSpend, null, data);
    }


}
