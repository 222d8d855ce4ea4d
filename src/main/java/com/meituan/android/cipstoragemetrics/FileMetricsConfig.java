/*
 * Holds storage-metrics settings in static fields, filled from the strategy controller's remote
 * configuration. init must run first. It opens the shared storage instance and registers the
 * current strategy name. It then loads the logger choice, size thresholds, channel list, app total
 * size and clean timing, in that order, so the later loads can use storageCenter. Report rate,
 * channel map and HFHS settings are loaded lazily on the first getter call and then cached. The
 * HFHS enable flag is also written to storage so isHfhsEnabled can read it through a fresh storage
 * handle.
 */
package com.meituan.android.cipstoragemetrics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.meituan.android.cipstorage.CIPSMEnvironment;
import com.meituan.android.cipstorage.CIPSMetricsContext;
import com.meituan.android.cipstorage.CIPSStrategy;
import com.meituan.android.cipstorage.CIPSStrategyController;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.utils.LoganLogger;
import com.meituan.android.cipstorage.utils.Logger;
import com.sankuai.android.jarvis.Jarvis;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文件指标检测的配置
 */
public class FileMetricsConfig {

    /**
     * These defaults stay until loadCleanOpportunityConfig finds a matching config object. They
     * are public and mutable, so readers see whatever the last load wrote.
     */
    public static String cleanOpportunity = "background";
    public static int cleanDelay = 2;

    private static final double DEFAULT_RATE = 1.0;

    /**
     * Null means "not loaded yet". getRate and getChannels use that to trigger
     * loadChannelReportConfig, which always leaves both fields non-null.
     */
    protected static Double rate = null;
    protected static Map<String, String> channels = null;

    private static CIPStorageCenter storageCenter;
    private static final double DEFAULT_STORAGE_THRESHOLD = 1228.8;
    private static final double LFLS_STORAGE_THRESHOLD = 500;

    private static final double DEFAULT_FILE_SIZE_THRESHOLD = 20;
    private static final double LFLS_FILE_SIZE_THRESHOLD = 10;

    /**
     * These start at the default constants and change only when loadStorageThresholds gets a
     * custom-limits map. The LFLS constants are the fallback for low-frequency-and-storage users
     * and for storage-sensitive (state 1) users.
     */
    protected static double storageThreshold = DEFAULT_STORAGE_THRESHOLD;
    protected static double fileSizeThreshold = DEFAULT_FILE_SIZE_THRESHOLD;

    protected static boolean channelListEnabled;//是否启用指定渠道号
    /**
     * Stays null unless the config enables the channel list and supplies a non-empty array.
     */
    protected static List<String> channelList;

    private static final String TAG = "FileMetricsConfig";

    /**
     * Unboxes the cached rate. After one load it is never null, and it is 1.0 when the config has
     * no "rate" key.
     */
    public static double getRate() {
        if (rate == null) {
            loadChannelReportConfig();
        }
        return rate;
    }

    public static Map<String, String> getChannels() {
        if (channels == null) {
            loadChannelReportConfig();
        }
        return channels;
    }

    /**
     * Builds the HFHS settings once and then returns the cached object, so later config changes
     * are not picked up here. Missing keys fall back to the same values as the field initializers
     * (disabled, 15, 4, 0.2). The enable flag is mirrored to storage only when init has already
     * set storageCenter.
     */
    static HFHSConfig getHfhsConfig() {
        if (hfhsConfig != null) {
            return hfhsConfig;
        }
        JSONObject json = CIPSMetricsContext.strategyController.getConfigValue("hfhsConfig", new JSONObject());
        hfhsConfig = new HFHSConfig();
        hfhsConfig.enable = json.optBoolean("enable", false);
        if (storageCenter != null) {
            storageCenter.setBoolean(HFHSConfig.ENABLE_KEY, hfhsConfig.enable);
        }
        hfhsConfig.groupLunchDay = json.optInt("group_lunch_day", 15);
        hfhsConfig.activeGameCount = json.optInt("active_game_count", 4);
        hfhsConfig.storagePercent = json.optDouble("storage_percent", 0.2);
        return hfhsConfig;
    }

    /**
     * Sets both lazily loaded fields in one pass. Each channel value is read with optString, so
     * the map always holds strings.
     */
    private static void loadChannelReportConfig() {
        JSONObject json = CIPSMetricsContext.strategyController.getConfigValue("channelReportConfig", new JSONObject());
        if (json != null) {
            rate = json.optDouble("rate", DEFAULT_RATE);

            JSONObject channelJson = json.optJSONObject("channels");
            if (channelJson != null) {
                channels = new HashMap<>();
                Iterator<String> channelNames = channelJson.keys();
                while (channelNames.hasNext()) {
                    String channelName = channelNames.next();
                    channels.put(channelName, channelJson.optString(channelName));
                }
            }
        }

        // Covers a null config or a null result, so the getters never return null. Without a
        // "channels" object, callers get an empty immutable map.
        if (rate == null) {
            rate = DEFAULT_RATE;
        }

        if (channels == null) {
            channels = Collections.emptyMap();
        }
    }

    private static HFHSConfig hfhsConfig;

    static class HFHSConfig {
        static final String ENABLE_KEY = "hfhs_config_enable";
        boolean enable = false;
        int groupLunchDay = 15;
        int activeGameCount = 4;
        double storagePercent = 0.2;
    }

    /**
     * Call once, before anything that depends on storageCenter. loadTotalSizeConfig dereferences
     * storageCenter with no null check, so it must be assigned first.
     */
    public static void init(Context context) {
        storageCenter = CIPStorageCenter.instance(context, "mtplatform_cipsMetrics");
        String strategyName = CIPSMEnvironment.getStrategyName();
        CIPSStrategyController.getInstance().registerHornConfig(strategyName);

        initLogger();
        loadStorageThresholds();
        loadChannelListConfig();
        loadTotalSizeConfig();
        loadCleanOpportunityConfig();
    }

    /**
     * Picks a config branch by user class: storage-sensitive state 1 reads "ssu" and state 2 reads
     * "normal". For any other state, low-frequency users read "lfls" and everyone else reads
     * "normal". For example, a user in neither state 1 nor 2 with isLowFreqUser true gets the
     * "lfls" branch. If the config or the chosen branch is missing, the previous values (initially
     * "background" and 2) stay.
     */
    private static void loadCleanOpportunityConfig() {
        JSONObject cleanOpportunityConfig = CIPSMetricsContext.strategyController.getRemoteConfig();
        if (cleanOpportunityConfig == null) {
            Logger.getInstance().logMessage(TAG, "setCleanOpportunityConfig cleanOpportunityConfig为空");
            return;
        }

        JSONObject opportunityObject;
        long strategy = CIPSStrategy.getStorageSensitiveState();
        if (strategy == 1L) {
            opportunityObject = cleanOpportunityConfig.optJSONObject("ssu");
        } else if (strategy == 2L) {
            opportunityObject = cleanOpportunityConfig.optJSONObject("normal");
        } else if (CIPSStrategy.isLowFreqAndStorageUser() || CIPSStrategy.isLowFreqUser()) {
            opportunityObject = cleanOpportunityConfig.optJSONObject("lfls");
        } else {
            opportunityObject = cleanOpportunityConfig.optJSONObject("normal");
        }

        if (opportunityObject != null) {
            // Keys missing inside the branch fall back to the same defaults as the fields.
            cleanOpportunity = opportunityObject.optString("opportunity", "background");
            cleanDelay = opportunityObject.optInt("delay", 2);
            Logger.getInstance().logMessage(TAG, "setCleanOpportunityConfig opportunity:", cleanOpportunity, "delay:", cleanDelay);
        }else{
            Logger.getInstance().logMessage(TAG, "setCleanOpportunityConfig opportunityObject为空，cleanOpportunityConfig:", cleanOpportunityConfig);
        }
    }

    /**
     * Nothing changes when there is no custom-limits map. The lookup key depends only on
     * isLowFreqAndStorageUser, but the fallback also treats storage-sensitive state 1 as low. For
     * example, a state-1 user who is not LFLS reads "storageThreshold" and, if that key is absent,
     * gets 500 instead of 1228.8.
     */
    private static void loadStorageThresholds() {
        Map<String, Double> customConfig = CIPSMetricsContext.strategyController.getCustomLimits();
        if (customConfig != null) {
            Double storageConfig = customConfig.get(CIPSStrategy.isLowFreqAndStorageUser() ? "storageThreshold_lfls" : "storageThreshold");
            if (storageConfig != null) {
                storageThreshold = storageConfig;
            } else {
                storageThreshold = CIPSStrategy.isLowFreqAndStorageUser() || CIPSStrategy.getStorageSensitiveState() == 1L ? LFLS_STORAGE_THRESHOLD : DEFAULT_STORAGE_THRESHOLD;
            }

            Double fileSizeConfig = customConfig.get(CIPSStrategy.isLowFreqAndStorageUser() ? "fileSizeThreshold_lfls" : "fileSizeThreshold");
            if (fileSizeConfig != null) {
                fileSizeThreshold = fileSizeConfig;
            } else {
                fileSizeThreshold = CIPSStrategy.isLowFreqAndStorageUser() || CIPSStrategy.getStorageSensitiveState() == 1L ? LFLS_FILE_SIZE_THRESHOLD : DEFAULT_FILE_SIZE_THRESHOLD;
            }
        }
    }

    /**
     * Skips when CIPSMetricsContext.enabled is already true. Otherwise it installs LoganLogger
     * only if the strategy is enabled, and in every other case the existing Logger instance stays.
     */
    private static void initLogger() {
        if (CIPSMetricsContext.enabled) {
            return;
        }

        if (CIPSMetricsContext.strategyController.isStrategyEnabled()) {
            Logger.setInstance(new LoganLogger());
        }
    }

    /**
     * Recomputes the app's total storage size unless the config has no version, or a non-zero size
     * is already stored under the same config version. On Android O and later the size is measured
     * immediately on the calling thread. On older versions the measurement is deferred 10 seconds
     * onto a one-shot single-thread scheduler, which shuts itself down in finally even if
     * measuring throws.
     */
    private static void loadTotalSizeConfig() {
        JSONObject jsonObject = CIPSMetricsContext.strategyController.getRawConfig();
        if (jsonObject != null) {
            String version = jsonObject.optString("version", "");
            String localVersion = storageCenter.getString("config_version", "");

            // Example: version "3" with a stored total_size of 0.0 triggers a recompute. With a
            // stored 512.0 and config_version "3", the method only logs.
            if (TextUtils.isEmpty(version)
                || (storageCenter.getDouble("total_size", 0.0) != 0.0 && version.equals(localVersion))) {
                Logger.getInstance().logMessage(TAG, "setStrategyTestConfig totalSize:", storageCenter.getDouble("total_size", -1.0), "version:", version, "localVersion:", localVersion);
            } else {//计算 totalSize
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    double totalSize = FileMetrics.getAppStorageMb();
                    Logger.getInstance().logMessage(TAG, "setStrategyTestConfig totalSize:", totalSize, "version:", version, "localVersion:", localVersion);
                    storageCenter.setDouble("total_size", totalSize);
                } else {
                    final ScheduledExecutorService executor = Jarvis.newSingleThreadScheduledExecutor("cip-get-delay-task");
                    executor.schedule(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    double totalSize = FileMetrics.getAppStorageMb();
                                    Logger.getInstance().logMessage(TAG, "setStrategyTestConfig totalSize:", totalSize);
                                    storageCenter.setDouble("total_size", totalSize);
                                } finally {
                                    executor.shutdown();
                                }
                            }
                        }, 10000L, TimeUnit.MILLISECONDS);
                }
            }
        }
    }

    /**
     * channelListEnabled is replaced on every call. channelList is assigned only when the list is
     * enabled and the array is non-empty; otherwise it keeps its earlier value. Arrays.asList
     * yields a fixed-size list, and optString turns non-string elements into strings.
     */
    private static void loadChannelListConfig() {
        JSONObject fileStructureJson = CIPSMetricsContext.strategyController.getFileStructureConfig();
        if (fileStructureJson == null) {
            return;
        }
        channelListEnabled = fileStructureJson.optBoolean("enable", false);
        if (channelListEnabled) {
            JSONArray jsonArray = fileStructureJson.optJSONArray("channelList");
            if (jsonArray != null && jsonArray.length() != 0) {
                String[] arrays = new String[jsonArray.length()];
                for (int i = 0; i < arrays.length; i++) {
                    arrays[i] = jsonArray.optString(i);
                }
                channelList = Arrays.asList(arrays);
            }
        }
    }

    /**
     * Reads the flag that getHfhsConfig mirrored into persistent storage, so it reflects the last
     * stored value. It returns false if the flag was never written.
     */
    static boolean isHfhsEnabled(Context context) {
        return CIPStorageCenter.instance(context, "mtplatform_cipsMetrics")
            .getBoolean(HFHSConfig.ENABLE_KEY, false);
    }
}
