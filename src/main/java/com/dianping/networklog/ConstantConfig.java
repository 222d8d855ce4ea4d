/*
 * Holds the logging library's runtime settings as static volatile fields, which other classes read
 * through static getters. Within this class, the settings are written only by parseConfig and the
 * two list parsers it calls. setConfig hands parseConfig a supplied JSON string, and refreshConfig
 * hands it whatever ConfigFetcher.fetchConfig returns. parseConfig overwrites each setting from
 * its key, converting sizes from megabytes and durations from days or seconds, and fills the
 * per-type space limits and privacy regex rules. The initial field values apply only until the
 * first non-empty config is parsed; after that a missing key takes the parser's default, which for
 * some fields differs from the initial value.
 */
package com.dianping.networklog;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.VisibleForTesting;

import com.dianping.networklog.config.ConfigFetcher;
import com.dianping.networklog.config.LoganTypeConfig;
import com.dianping.networklog.util.LogUtils2;
import com.dianping.networklog.util.LoganSpaceState;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConstantConfig {
    /**
     * Byte sizes in this class are megabytes times 1024 * 1024, so 2 MB is 2097152 bytes.
     */
    static volatile long shardSingleFileSize = 2 * 1024 * 1024;
    static volatile long allFileSize = 30 * 1024 * 1024;
    static volatile boolean overSizeDelete = false;
    static volatile boolean subProcessEnabled = false;
    static volatile int maxQueue = 512;
    /**
     * Stays -1 until a config is parsed; after that, a config without the key sets it to 100 *
     * 1024 = 102400.
     */
    static volatile int contentMaxLength = -1;
    static volatile int monitorContentLength = -1;
    static volatile boolean printCallStack = false;
    /**
     * Starts true, but parseConfig defaults it to false when the key is missing, so any parsed
     * config without the key switches to Java thread ids.
     */
    static volatile boolean threadIdUsePthread = true;
    static volatile long maxLogFileSize = 10 * 1024 * 1024;
    /**
     * Seven days in milliseconds: 1000 * 60 * 60 * 24 * 7 = 604800000, which still fits in int
     * arithmetic before being widened to long.
     */
    static volatile long saveTime = 1000 * 60 * 60 * 24 * 7;
    /**
     * Stays -1 before any parsing; a parsed config without the key yields 50 MB.
     */
    static volatile long minFreeSpace = -1;
    static volatile int uploadMinInterval = 3 * 60 * 1000;
    static volatile boolean closeUploadRetry = false;

    @VisibleForTesting
    public static volatile boolean privacyFilterEnabled = false;
    @VisibleForTesting
    public static volatile double logTypeUploadRate = 0;
    @VisibleForTesting
    public static volatile boolean separateTypeSpaceEnabled = false;
    static volatile boolean separateTypeSpaceClogan = false;
    static volatile boolean loopShardingEnabled = false;
    static volatile boolean supportLoopSharding = false;
    static volatile boolean innerLogRepeat = false;
    @VisibleForTesting
    public static volatile boolean babelSpEnabled = false;
    /**
     * Held in milliseconds while the config value is in seconds. Unlike most settings here, this
     * field is not volatile.
     */
    static long babelSpInterval = 1000 * 30;
    public static boolean trackEnabled = false;

    @VisibleForTesting
    public static volatile ConcurrentHashMap<Integer, LoganTypeConfig> typeLimits = new ConcurrentHashMap<>();
    @VisibleForTesting
    public static volatile List<Pair<Pattern, String>> privacyFilterRules = new CopyOnWriteArrayList<>();
    @VisibleForTesting
    public static Set<String> enabledProcesses = new HashSet<>();

    @VisibleForTesting
    public static volatile boolean shardEnabled = true;

    /**
     * Stored only when Logan.getDebug() returns true during parsing; nothing else in this class
     * reads it.
     */
    private static String lastConfig = "";
    /**
     * Flips to true on the first non-empty config parsed, so supportLoopSharding is read only once
     * while this class stays loaded.
     */
    private static final AtomicBoolean configParsed = new AtomicBoolean(false);

    public static List<Pair<Pattern, String>> getPrivacyFilterRules() {
        return privacyFilterRules;
    }

    /**
     * 设置配置信息
     *
     * @param config 可用配置信息
     */
    public static void setConfig(String config) {
        // Same as parseConfig; a null or empty string leaves every setting unchanged.
        parseConfig(config);
    }

    public static void refreshConfig() {
        // Fetches and applies on the calling thread; the fetched string goes through the same
        // empty check and exception handling as setConfig.
        String config = ConfigFetcher.fetchConfig();
        parseConfig(config);
    }

    public static void parseConfig(String config) {
        try {
            // Null or empty input returns without touching any field. Any exception, including
            // malformed JSON, is swallowed by the outer catch, so fields assigned before the
            // failure keep their new values and later fields keep their old ones.
            if (!TextUtils.isEmpty(config)) {
                if (Logan.getDebug()) {
                    lastConfig = config;
                }
                LogUtils2.log("ConstantConfig", "ConstantConfig -> parserConfig: " + config);
                JSONObject jsonObject = new JSONObject(config);
                shardEnabled = jsonObject.optBoolean("logan_shard_enable", true);
                // optInt reads whole megabytes, and the long multipliers keep the product out of
                // int range: a value of 4 becomes 4 * 1024 * 1024 = 4194304 bytes.
                shardSingleFileSize = jsonObject.optInt("logan_shard_single_file_size", 2) * 1024L * 1024L;
                overSizeDelete = jsonObject.optBoolean("logan_over_size_delete", false);
                subProcessEnabled = jsonObject.optBoolean("logan_sub_process_enable", false);

                // Process names are collected only while sub-process logging is on, and they are
                // added to the existing set, so names from earlier configs remain.
                if (subProcessEnabled) {
                    JSONArray processArray = jsonObject.optJSONArray("logan_enabled_processes");
                    if (processArray != null && processArray.length() > 0) {
                        for (int i = 0; i < processArray.length(); i++) {
                            String name = processArray.optString(i);
                            if (name != null) {
                                enabledProcesses.add(name);
                            }
                        }
                    }
                }

                contentMaxLength = jsonObject.optInt("logan_content_max_length", 100 * 1024);
                threadIdUsePthread = jsonObject.optBoolean("logan_thread_num_use_pthread_id", false);

                maxLogFileSize = jsonObject.optInt("logan_maxLogFile", 10) * 1024L * 1024L;
                // Converts days to milliseconds: a value of 3 gives 3 * 86400000 = 259200000.
                saveTime = ((long) jsonObject.optInt("logan_saveTime", 7)) * (1000 * 60 * 60 * 24);
                minFreeSpace = ((long) jsonObject.optInt("logan_minFreeSpace", 50)) * (1024 * 1024);
                // Converts seconds to milliseconds in int arithmetic: the default 180 gives
                // 180000, the same as the field's initial three minutes.
                uploadMinInterval = jsonObject.optInt("upload_task_minimum_interval", 180) * 1000;
                // 上报率
                logTypeUploadRate = jsonObject.optDouble("logan_logType_upload_rate", 0);
                // 存储空间细粒度开关
                separateTypeSpaceEnabled = jsonObject.optBoolean("logan_separate_type_space_enabled", false);
                // clogan独立存储空间细粒度
                separateTypeSpaceClogan = jsonObject.optBoolean("logan_separate_type_space_clogan_enabled", false);
                // 循环分片文件解析开关
                loopShardingEnabled = jsonObject.optBoolean("logan_loop_sharding_files_enabled", false);
                babelSpEnabled = jsonObject.optBoolean("logan_babel_sp_enable", false);
                // 配置单位为秒
                babelSpInterval = jsonObject.optLong("logan_babel_sp_enable_time_interval", 30) * 1000;
                trackEnabled = jsonObject.optBoolean("logan_track_enable", false);
                // 日志内容重复开关
                innerLogRepeat = jsonObject.optBoolean("enable_inner_log_repeat", false);

                // 只在首次解析时读取
                if (configParsed.compareAndSet(false, true)) {
                    // The first non-empty parse uses up the one chance even if it lacks this key,
                    // which leaves the flag false from then on.
                    supportLoopSharding = jsonObject.optBoolean("logan_support_loop_sharding_enabled", false);
                }

                // 按类型划分的存储空间限制
                if (typeLimits.isEmpty() || Logan.getBeta()) {
                    // The map is rebuilt only while it is still empty or when Logan.getBeta()
                    // returns true; otherwise the first non-empty limits stay. If the new array is
                    // absent or empty, the map stays empty and the next parse tries again.
                    typeLimits.clear();
                    JSONArray typeLimitsJsonArr = jsonObject.optJSONArray("logan_separate_type_space_limits");
                    parseTypeLimits(typeLimitsJsonArr);
                }

                // 底层最大日志队列
                maxQueue = jsonObject.optInt("logan_max_queue", 512);

                closeUploadRetry = jsonObject.optBoolean("logan_close_upload_retry", false);
                privacyFilterEnabled = jsonObject.optBoolean("logan_enable_privacy_filter", false);
                printCallStack = jsonObject.optBoolean("print_action_logan_call_stacktrace", false);
                monitorContentLength = jsonObject.optInt("logan_monitor_content_length", -1);
                // Read as megabytes; the default 30 gives 31457280 bytes, matching the field's
                // initial value.
                allFileSize = jsonObject.optInt("logan_all_file_size", 30) * 1024L * 1024L;

                // 隐私相关
                parsePrivacyFilterRules(jsonObject.optJSONArray("logan_privacy_filter_rules"));
            }
        } catch (Exception ignore) {
        }
    }

    @VisibleForTesting
    public static void parseTypeLimits(JSONArray typeLimitsJsonArr) {
        // A null or empty array adds nothing, and entries that are not objects are skipped. A
        // later entry with the same type replaces the earlier one.
        if (typeLimitsJsonArr != null && typeLimitsJsonArr.length() > 0) {
            for (int i = 0; i < typeLimitsJsonArr.length(); i++) {
                JSONObject typeLimitObjs = typeLimitsJsonArr.optJSONObject(i);
                if (typeLimitObjs != null) {
                    int type = typeLimitObjs.optInt("type");
                    long size = typeLimitObjs.optLong("size");
                    // A missing type or size reads as 0. Without an explicit per-type shard size,
                    // a fifth of the type's space is used: a size of 10485760 gives 2097152.
                    long singleFileSize = typeLimitObjs.optLong("logan_shard_single_file_size", size / 5);
                    boolean loopShardingEnabled = typeLimitObjs.optBoolean("logan_loop_sharding_files_enabled", false);
                    typeLimits.put(type, new LoganTypeConfig(type, size, singleFileSize, loopShardingEnabled));
                    // Every parsed entry is reported to LoganSpaceState, including one that a
                    // later duplicate type overwrites.
                    LoganSpaceState.markTypeConfigured(type);
                }
            }
        }
    }

    @VisibleForTesting
    public static void parsePrivacyFilterRules(JSONArray privacyFilterRulesJsonArr) {
        // Entries without a non-empty regex are ignored; a missing replace reads as an empty
        // string through optString.
        if (privacyFilterRulesJsonArr != null && privacyFilterRulesJsonArr.length() > 0) {
            for (int i = 0; i < privacyFilterRulesJsonArr.length(); i++) {
                JSONObject jsonObject = privacyFilterRulesJsonArr.optJSONObject(i);
                if (jsonObject != null) {
                    String regexStr = jsonObject.optString("regex");
                    String replace = jsonObject.optString("replace");
                    if (!TextUtils.isEmpty(regexStr)) {
                        try {
                            // The regex is trimmed before compiling; a pattern that fails to
                            // compile is printed and skipped, and the remaining rules are still
                            // read.
                            Pattern p = Pattern.compile(regexStr.trim());
                            privacyFilterRules.add(new Pair<Pattern, String>(p, replace));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public static ConcurrentHashMap<Integer, LoganTypeConfig> getTypeLimits() {
        return typeLimits;
    }

    public static boolean isTypeEnabled(int type) {
        // A type counts as enabled only when the clogan separate-space flag is on and the type has
        // a configured limit.
        return ConstantConfig.isSeparateTypeSpaceClogan() && typeLimits.containsKey(type);
    }

    static boolean isSubProcessEnabledFor(String processName) {
        // Requires the sub-process switch as well as either a matching name or the "*" wildcard.
        return subProcessEnabled && (enabledProcesses.contains("*") || enabledProcesses.contains(processName));
    }

    public static boolean isUploadAllowed(String processName) {
        // Unlike isSubProcessEnabledFor, this check ignores subProcessEnabled and looks only at
        // the name set.
        return enabledProcesses.contains("*") || enabledProcesses.contains(processName);
    }

    public static boolean isPrintCallStack() {
        return printCallStack;
    }

    public static int getMaxQueue() {
        return maxQueue;
    }

    public static int getContentMaxLength() {
        return contentMaxLength;
    }

    public static int getMonitorContentLength() {
        return monitorContentLength;
    }

    public static boolean isThreadIdUsePthread() {
        return threadIdUsePthread;
    }

    public static boolean isSubProcessEnabled() {
        return subProcessEnabled;
    }

    public static long getMaxLogFileSize() {
        return maxLogFileSize;
    }

    public static long getSaveTime() {
        return saveTime;
    }

    public static long getMinFreeSpace() {
        return minFreeSpace;
    }

    public static long getUploadMinInterval() {
        return uploadMinInterval;
    }

    public static boolean isCloseUploadRetry() {
        return closeUploadRetry;
    }

    public static boolean isSeparateTypeSpaceEnabled() {
        return separateTypeSpaceEnabled;
    }

    public static boolean isPrivacyFilterEnabled() {
        return privacyFilterEnabled;
    }

    public static double getLogTypeUploadRate() {
        return logTypeUploadRate;
    }

    public static boolean isSeparateTypeSpaceClogan() {
        return separateTypeSpaceClogan;
    }

    public static long getShardSingleFileSize() {
        return shardSingleFileSize;
    }

    public static boolean isShardEnabled() {
        return shardEnabled;
    }

    public static boolean isOverSizeDelete() {
        return overSizeDelete;
    }

    public static long getTotalFileSize() {
        // Returns the same value as getAllFileSize.
        return allFileSize;
    }

    public static long getAllFileSize() {
        return allFileSize;
    }

    public static boolean isInnerLogRepeat() {
        return innerLogRepeat;
    }

    public static boolean isSupportLoopSharding() {
        return supportLoopSharding;
    }

    public static boolean isBabelSpEnabled() {
        return babelSpEnabled;
    }

    public static long getBabelSpInterval() {
        return babelSpInterval;
    }
}
