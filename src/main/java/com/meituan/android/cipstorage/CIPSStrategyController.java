/*
 * Holds the remote storage strategy as one JSON object and answers typed questions from it about
 * cleaning, LRU limits, pre-download and reporting. registerHornConfig loads the cached Horn value
 * and registers for updates. Each applied config replaces the object under this instance's lock,
 * and refreshConfigs then rebuilds the cached maps and flags. Getters read keys through optValue,
 * which picks the JSON accessor from the type of the default and often falls back to the
 * superclass value when the key is missing. Some values are also persisted in the
 * "mtplatform_cipsMetrics" storage for later lookups that lack them online, which needs
 * withContext to have been called first.
 */
package com.meituan.android.cipstorage;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.cipstorage.utils.Logger;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.sankuai.android.jarvis.Jarvis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CIPSStrategyController extends ICIPSStrategyController.Default {
    /**
     * The current strategy JSON; it is read and replaced while holding this instance's monitor,
     * and it is null until a config is applied.
     */
    private JSONObject config;
    private static CIPSStrategyController instance;
    /**
     * Guards only the cache check in getPreDownloadConfigs; it is a different monitor from the one
     * that guards config.
     */
    private static final Object LOCK = new Object();

    private static final String TAG = "CIPSStrategyController";

    private static final String KEY_BUSINESS_LRU_CONFIG = "businessLRUConfig";
    private static final String KEY_PREDOWNLOAD_CONFIG = "predownloadConfig";
    private static final String KEY_ENABLE_IDLE_TASK = "enableIdleTask";
    private static final String KEY_CACHE_CLEAN_MIN_INTERVAL = "cacheCleanMinInterval";
    private static final String KEY_ENABLE_ZOMBIE_CLEAN = "enableZombieClean";
    private static final String KEY_ZOMBIE_FILES = "zombieFiles";
    private static final String KEY_CLEAN_WHITE_LIST = "cleanWhiteList";

    /**
     * Cached results of getBusinessLRUConfigs and getPreDownloadConfigs, rebuilt by refreshConfigs
     * after each config change.
     */
    private Map<String, ICIPSStrategyController.BusinessLRUConfig> businessLRUConfigs;
    private Map<String, ICIPSStrategyController.PreDownloadConfig> preDownloadConfigs;
    /**
     * Application context; when it is null, persisted values are neither written nor read, and
     * lookups fall back to defaults.
     */
    private Context context;
    /**
     * Cached report flag; refreshConfigs clears it, and while it is null isReportEnabled reads the
     * config again.
     */
    private Boolean reportEnabled;

    /**
     * Builds one level's LRU settings, with maxSize and duration defaulting to 0 and strategy to
     * an empty string; a missing level object gives null. The business-wide whitelist is passed in
     * and merged ahead of the level's own list.
     */
    private CIPSStrategy.LRUConfig parseLRUConfig(JSONObject opt, String[] diWhiteList) {
        if (opt == null) {
            return null;
        }
        final List<String> whiteList = mergeWhiteList(diWhiteList, optValue(opt, "whitelist", new String[0]));
        return new CIPSStrategy.LRUConfig(
                optValue(opt, "maxSize", 0),
                optValue(opt, "duration", 0),
                whiteList,
                optValue(opt, "strategy", "")
        );
    }

    /**
     * Resolves business LRU configs in three steps: the online businessLRUConfig object, then the
     * copy persisted by an earlier lookup, then the superclass default. The result is cached until
     * a call with cache false, and with cache true a cached map is returned as is, even when
     * empty.
     */
    private Map<String, ICIPSStrategyController.BusinessLRUConfig> getBusinessLRUConfigs(boolean cache) {
        if (!cache) {
            businessLRUConfigs = null;
        }

        if (businessLRUConfigs != null) {
            return businessLRUConfigs;
        }
        Map<String, JSONObject> configs = loadAndCacheConfig(KEY_BUSINESS_LRU_CONFIG);

        if (configs != null) {
            return businessLRUConfigs = convertBusinessLRUConfigs(configs);
        }

        if (context != null) {
            CIPStorageCenter storage = CIPStorageCenter.instance(context, "mtplatform_cipsMetrics");
            String config = storage.getString(KEY_BUSINESS_LRU_CONFIG, null);
            if (!TextUtils.isEmpty(config)) {
                Map<String, ICIPSStrategyController.BusinessLRUConfig> configsM = parseBusinessLRUConfigs(config);
                if (configsM != null) {
                    return businessLRUConfigs = configsM;
                }
            }
        }
        return businessLRUConfigs = super.getBusinessLruConfigs();
    }

    /**
     * Reads an array of objects that each carry a path and returns them keyed by path. Entries
     * with no path are skipped, a malformed element is printed and skipped, and a later entry with
     * the same path replaces an earlier one. A missing or empty array returns def.
     */
    private Map<String, ICIPSStrategyController.BusinessLRUConfig> parseCustomLRUConfigs(
            String key, Map<String, ICIPSStrategyController.BusinessLRUConfig> def) {
        synchronized (this) {
            if (config != null) {
                JSONArray array = config.optJSONArray(key);
                if (array != null && array.length() > 0) {
                    Map<String, ICIPSStrategyController.BusinessLRUConfig> configs = new HashMap<>();
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject o = array.getJSONObject(i);
                            String path = o.optString("path");
                            if (!TextUtils.isEmpty(path)) {
                                configs.put(path, parseBusinessLRUConfig(o));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return configs;
                }
            }
        }
        return def;
    }

    /**
     * Returns the key's object as a map of JSONObjects, or null when the object is missing or
     * empty. When it is present and a context is set, the raw object is written to persistent
     * storage on a new thread, so the caller does not wait on disk and a later lookup can fall
     * back to it.
     */
    private Map<String, JSONObject> loadAndCacheConfig(final String key) {
        Map<String, JSONObject> configs = optMap(key, null, new JSONObject());
        if (configs != null && context != null) {
            final JSONObject configCache = optConfig(key, new JSONObject());
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    CIPStorageCenter storage = CIPStorageCenter.instance(context, "mtplatform_cipsMetrics");
                    storage.setString(key, configCache.toString());
                }
            };
            Jarvis.newThread(key, runnable).start();
        }
        return configs;
    }

    /**
     * Follows the same three-step lookup as getBusinessLRUConfigs, except that an empty cached map
     * counts as missing and is rebuilt; LOCK covers only the cache check, not the rebuild.
     */
    private Map<String, ICIPSStrategyController.PreDownloadConfig> getPreDownloadConfigs(boolean cache) {
        synchronized (LOCK) {
            if (!cache) {
                preDownloadConfigs = null;
            }
            if (preDownloadConfigs != null && preDownloadConfigs.size() > 0) {
                return preDownloadConfigs;
            }
        }
        Map<String, JSONObject> configs = loadAndCacheConfig(KEY_PREDOWNLOAD_CONFIG);
        if (configs != null) {
            return preDownloadConfigs = convertPreDownloadConfigs(configs);
        }

        if (context != null) {
            CIPStorageCenter storage = CIPStorageCenter.instance(context, "mtplatform_cipsMetrics");
            String config = storage.getString(KEY_PREDOWNLOAD_CONFIG, null);
            if (!TextUtils.isEmpty(config)) {
                Map<String, ICIPSStrategyController.PreDownloadConfig> configM = parsePreDownloadConfigs(config);
                if (configM != null) {
                    return preDownloadConfigs = configM;
                }
            }
        }
        return preDownloadConfigs = super.getPreDownloadConfigs();
    }

    // Uses the online value when the key is set, else falls back to the persisted value
    private boolean getCachedBoolean(String key, boolean def) {
        // Reading the key with both a true and a false default tells whether it holds a usable
        // boolean: a key set to true gives true/true, while a missing key gives true/false. The
        // agreed value is also persisted, so later lookups without the key still see it.
        final boolean cache = optConfig(key, true);
        boolean online = optConfig(key, false);
        if (cache == online) {
            if (context != null) {
                CIPStorageCenter storage = CIPStorageCenter.instance(context, "mtplatform_cipsMetrics");
                storage.setBoolean(key, cache);
            }
            return cache;
        }
        if (context != null) {
            CIPStorageCenter storage = CIPStorageCenter.instance(context, "mtplatform_cipsMetrics");
            return storage.getBoolean(key, def);
        } else {
            return def;
        }
    }

    /**
     * Applies a config string from the Horn cache; unparseable text is logged and ignored, and
     * without a context nothing is applied at all, unlike the change callback in
     * registerHornConfig.
     */
    private void applyConfig(String config) {
        JSONObject json = null;
        try {
            json = new JSONObject(config);
        } catch (JSONException e) {
            Logger.getInstance().logTaggedJoined(TAG, "cips_strategy error", config, e);
        }
        if (json != null && context != null) {
            CIPSStrategy.initConfig(context, json);
            setConfig(json);
        }
    }

    /**
     * Lazily creates the single shared instance; the method is synchronized on the class, so
     * concurrent first calls get the same object.
     */
    public static synchronized CIPSStrategyController getInstance() {
        if (instance == null) {
            instance = new CIPSStrategyController();
        }
        return instance;
    }

    private CIPSStrategyController() {
    }

    /**
     * Synchronized on this instance, the same monitor setConfig uses, so a read sees either the
     * whole old config object or the whole new one.
     */
    private synchronized <T> T optConfig(String key, T def) {
        return optValue(config, key, def);
    }

    /**
     * Returns a new mutable list with the business-wide entries first and the level entries after
     * them; duplicates are kept, e.g. ["a"] and ["a","b"] give ["a","a","b"].
     */
    private List<String> mergeWhiteList(String[] diWhiteList, String[] lraWhiteList) {
        List<String> whiteList = new ArrayList<>(Arrays.asList(diWhiteList));
        whiteList.addAll(Arrays.asList(lraWhiteList));
        return whiteList;
    }

    /**
     * Returns defMap for a missing or empty object, so a caller passing null can use a null result
     * to tell that the key is absent; otherwise every key is converted with the type of
     * defaultValue.
     */
    private synchronized <T> Map<String, T> optMap(String key, Map<String, T> defMap, T defaultValue) {
        JSONObject object = optConfig(key, new JSONObject());
        if (object.length() == 0) {
            return defMap;
        }
        return parseMap(object, defaultValue);
    }

    private <T> Map<String, T> parseMap(JSONObject object, T defaultValue) {
        Map<String, T> map = new HashMap<>();
        Iterator<String> it = object.keys();
        while (it.hasNext()) {
            String k = it.next();
            map.put(k, optValue(object, k, defaultValue));
        }
        return map;
    }

    /**
     * Picks the JSON accessor from the runtime type of def, so def both supplies the fallback and
     * decides the result type; e.g. a def of 0 uses optInt and a def of Long.MAX_VALUE uses
     * optLong. Unsupported default types throw CIPRuntimeException. That failure, like any other,
     * is rethrown when metrics are enabled and otherwise turned into def. A null object returns
     * def without logging.
     */
    private <T> T optValue(JSONObject object, String key, T def) {
        if (object == null) {
            return def;
        }
        if (CIPSMetricsContext.enabled) {
            Logger.getInstance().logTaggedJoined("CIPSStrategyController", "optStrategy key: " + key + " val:" + object.opt(key));
        }
        try {
            if (def instanceof Boolean) {
                return (T) Boolean.valueOf(object.optBoolean(key, (Boolean) def));
            } else if (def instanceof Integer) {
                return (T) Integer.valueOf(object.optInt(key, (Integer) def));
            } else if (def instanceof Long) {
                return (T) Long.valueOf(object.optLong(key, (Long) def));
            } else if (def instanceof Double) {
                return (T) Double.valueOf(object.optDouble(key, (Double) def));
            } else if (def instanceof String) {
                return (T) object.optString(key, (String) def);
            } else if (def instanceof JSONObject) {
                JSONObject json = object.optJSONObject(key);
                return json == null ? def : (T) json;
            } else if (def instanceof JSONArray) {
                JSONArray json = object.optJSONArray(key);
                return json == null ? def : (T) json;
            } else if (def instanceof String[]) {
                JSONArray json = object.optJSONArray(key);
                // An empty array is treated like a missing one and returns def; otherwise each
                // element is read with optString into a new array of the same length.
                if (json == null || json.length() == 0) {
                    return def;
                }
                String[] rst = new String[json.length()];
                for (int i = 0; i < rst.length; i++) {
                    rst[i] = json.optString(i);
                }
                return (T) rst;
            } else {
                throw new CIPRuntimeException((short) 1, "key:" + key + " def:" + def);
            }
        } catch (Throwable e) {
            if (CIPSMetricsContext.enabled) {
                throw e;
            }
            return def;
        }
    }

    /**
     * Reads a JSON array into a string list sized to it; a missing or empty array returns def.
     */
    private List<String> optStringList(String key, List<String> def) {
        JSONArray array = optConfig(key, new JSONArray());
        int max = array.length();
        if (max <= 0) {
            return def;
        }

        ArrayList<String> list = new ArrayList<>(max);
        for (int index = 0; index < max; ++index) {
            list.add(array.optString(index, ""));
        }
        return list;
    }

    /**
     * Parses a persisted businessLRUConfig string back into configs; any parse failure returns
     * null, so the caller falls through to the superclass default.
     */
    private Map<String, ICIPSStrategyController.BusinessLRUConfig> parseBusinessLRUConfigs(String config) {
        try {
            JSONObject object = new JSONObject(config);
            return convertBusinessLRUConfigs(parseMap(object, new JSONObject()));
        } catch (Exception ecp) {
            return null;
        }
    }

    private synchronized Map<String, ICIPSStrategyController.BusinessLRUConfig> convertBusinessLRUConfigs(Map<String, JSONObject> config) {
        Map<String, ICIPSStrategyController.BusinessLRUConfig> diConfigs = new HashMap<>(config.size());
        for (Map.Entry<String, JSONObject> entry : config.entrySet()) {
            diConfigs.put(entry.getKey(),
                    parseBusinessLRUConfig(entry.getValue()));
        }
        return diConfigs;
    }

    /**
     * Builds one business entry in which enable defaults to true. Each of the four level objects
     * ssu, lfls, ghfhs and normal becomes null when absent. The business-wide whitelist is both
     * merged into every level and kept as a list of its own.
     */
    private ICIPSStrategyController.BusinessLRUConfig parseBusinessLRUConfig(JSONObject opt) {
        if (opt == null) {
            return null;
        }
        final String[] whiteList = optValue(opt, "whitelist", new String[0]);
        return new ICIPSStrategyController.BusinessLRUConfig(
                optValue(opt, "enable", true),
                parseLRUConfig(opt.optJSONObject("ssu"), whiteList),
                parseLRUConfig(opt.optJSONObject("lfls"), whiteList),
                parseLRUConfig(opt.optJSONObject("ghfhs"), whiteList),
                parseLRUConfig(opt.optJSONObject("normal"), whiteList),
                Arrays.asList(whiteList));
    }

    /**
     * Parses the persisted pre-download string in the same way, returning null on any failure.
     */
    private Map<String, ICIPSStrategyController.PreDownloadConfig> parsePreDownloadConfigs(String config) {
        try {
            JSONObject object = new JSONObject(config);
            return convertPreDownloadConfigs(parseMap(object, new JSONObject()));
        } catch (Exception ecp) {
            return null;
        }
    }

    /**
     * Each entry takes enable (default false), the duration key as its priority (default -1) and
     * the white_list array as its URLs.
     */
    private Map<String, ICIPSStrategyController.PreDownloadConfig> convertPreDownloadConfigs(Map<String, JSONObject> config) {
        Map<String, ICIPSStrategyController.PreDownloadConfig> preConfigs = new HashMap<>(config.size());
        for (Map.Entry<String, JSONObject> entry : config.entrySet()) {
            final JSONObject opt = entry.getValue();
            ICIPSStrategyController.PreDownloadConfig config1 = new ICIPSStrategyController.PreDownloadConfig();
            config1.setEnabled(optValue(opt, "enable", false));
            config1.setPriority(optValue(opt, "duration", -1));
            config1.addUrls(optValue(opt, "white_list", new String[0]));
            preConfigs.put(entry.getKey(), config1);
        }
        return preConfigs;
    }

    /**
     * Applies the cached Horn value right away, if there is one, and then registers for updates.
     * Updates with enable false are ignored. An enabled update is parsed, passed to
     * CIPSStrategy.initConfig when a context is set, and installed through setConfig. An
     * unparseable response is logged and leaves the current config in place.
     */
    public void registerHornConfig(final String horn) {
        final String configCache = Horn.accessCache(horn);
        if (!TextUtils.isEmpty(configCache)) {
            applyConfig(configCache);
        }
        Horn.register(horn, new HornCallback() {
            @Override
            public void onChanged(boolean enable, String response) {
                if (CIPSMetricsContext.enabled) {
                    Logger.getInstance().logTaggedJoined(TAG, "cips_strategy changed, enable: " + enable + " res: " + response);
                }

                if (enable) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response);
                        if (context != null) {
                            CIPSStrategy.initConfig(context, json);
                        }
                        setConfig(json);
                    } catch (JSONException e) {
                        Logger.getInstance().logTaggedJoined(TAG, "cips_strategy onChanged error", response, e);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds derived state after a config change. Both config maps are reloaded without their
     * caches, which also re-persists them. The report flag is cleared and read again, and the
     * metrics flag is read so that its value is persisted.
     */
    private void refreshConfigs() {
        getPreDownloadConfigs(false);
        getBusinessLRUConfigs(false);
        reportEnabled = null;

        isReportEnabled();
        isMetricsEnabled();

        if (config != null) {
            // A fresh draw is made on each refresh; e.g. a rate of 0.1 enables exception reporting
            // in about one refresh in ten, and a missing rate of 0 never enables it.
            LRUExceptionReporter.enabled = Math.random() < config.optDouble("lruExReportRate", 0);
        }
    }

    /**
     * The swap happens under the lock, but refreshConfigs runs outside it.
     */
    private void setConfig(JSONObject json) {
        synchronized (this) {
            this.config = json;
        }
        refreshConfigs();
    }

    /**
     * Keeps the application context rather than the one passed in; a null context, or one with no
     * application context, leaves the current one unchanged.
     */
    public CIPSStrategyController withContext(Context c) {
        if (c != null && c.getApplicationContext() != null) {
            context = c.getApplicationContext();
        }
        return this;
    }

    @Override
    public <T> T getConfigValue(String key, T def) {
        return optConfig(key, def);
    }

    /**
     * 获取清理服务的配置
     */
    @Override
    public Map<String, ICIPSStrategyController.BusinessConfiguration> getBusinessConfigs() {
        // Without a businessConfiguration object the superclass map is used. Otherwise each entry
        // gets size defaulting to Long.MAX_VALUE, empty config, data and cache lists, data
        // clearing off and cache clearing on.
        Map<String, JSONObject> params = optMap("businessConfiguration", null, new JSONObject());
        if (params == null) {
            return super.getBusinessConfigs();
        }
        Map<String, ICIPSStrategyController.BusinessConfiguration> configurations = new HashMap<>(params.size());
        for (Map.Entry<String, JSONObject> entry : params.entrySet()) {
            final JSONObject params1 = entry.getValue();
            ICIPSStrategyController.BusinessConfiguration config = new ICIPSStrategyController.BusinessConfiguration(
                    optValue(params1, "size", Long.MAX_VALUE),
                    optValue(params1, "config", new String[0]),
                    optValue(params1, "data", new String[0]),
                    optValue(params1, "enableClearData", false),
                    optValue(params1, "cache", new String[0]),
                    optValue(params1, "enableClearCache", true));
            configurations.put(entry.getKey(), config);
        }
        return configurations;
    }

    @Override
    public ICIPSStrategyController.BusinessLRUConfig getDefaultLruConfig() {
        // An empty cacheLRUConfig object counts as absent, and the superclass default is used.
        synchronized (this) {
            if (config != null) {
                final JSONObject cacheLRUConfig = config.optJSONObject("cacheLRUConfig");
                if (cacheLRUConfig != null && cacheLRUConfig.length() != 0) {
                    return parseBusinessLRUConfig(cacheLRUConfig);
                }
            }
        }
        return super.getDefaultLruConfig();
    }

    @Override
    public Map<String, ICIPSStrategyController.BusinessLRUConfig> getOverrideLruConfigs() {
        synchronized (this) {
            if (config != null) {
                JSONObject params = config.optJSONObject("dioLRUConfig");
                // A present dioLRUConfig replaces the superclass map entirely, even when it is
                // empty; a key whose value is not an object maps to null.
                if (params != null) {
                    Map<String, ICIPSStrategyController.BusinessLRUConfig> dio = new HashMap<>();
                    Iterator<String> keys = params.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject json = params.optJSONObject(key);
                        dio.put(key, parseBusinessLRUConfig(json));
                    }
                    return dio;
                }
            }
        }
        return super.getOverrideLruConfigs();
    }

    @Override
    public boolean isReportEnabled() {
        if (reportEnabled != null) {
            return reportEnabled;
        }
        return getCachedBoolean("fileDownloadReportEnabled", super.isReportEnabled());
    }

    @Override
    public CIPSStrategy.LflsTransConfig getLflsTransConfig() {
        // Each field falls back separately when absent: enable to true, storage_percent to 0.13
        // and active_day to 7.
        JSONObject object = optConfig("lflsTransConfig", new JSONObject());
        return new CIPSStrategy.LflsTransConfig(
                optValue(object, "enable", true),
                optValue(object, "storage_percent", 0.13),
                optValue(object, "active_day", 7));
    }

    @Override
    public JSONObject getRemoteConfig() {
        return optConfig("cleanOpportunity", new JSONObject());
    }

    @Override
    public Map<String, ICIPSStrategyController.BusinessLRUConfig> getFallbackLruConfigs() {
        return parseCustomLRUConfigs("customLRUConfig", super.getFallbackLruConfigs());
    }

    @Override
    public Map<String, ICIPSStrategyController.PreDownloadConfig> getPreDownloadConfigs() {
        return getPreDownloadConfigs(true);
    }

    @Override
    public Map<String, Double> getRatioConfigs() {
        // Each value is read as a Double, defaulting to 1.0 for an entry that is not a number.
        return optMap("channelReportConfig", super.getRatioConfigs(), 1.0);
    }

    @Override
    public Map<String, ICIPSStrategyController.BusinessLRUConfig> getBusinessLruConfigs() {
        return getBusinessLRUConfigs(true);
    }

    @Override
    public boolean isCleanEnabledByDefault() {
        return optConfig("enableLargeStorageDetailsReport", true);
    }

    @Override
    public boolean isTimingEnabled() {
        return getCachedBoolean("repeatDownloadReportEnabled", super.isTimingEnabled());
    }

    @Override
    public boolean isMetricsEnabled() {
        return getCachedBoolean("lruCleanReportEnabled", super.isMetricsEnabled());
    }

    @Override
    public boolean isCustomLimitEnabled() {
        return optConfig("enableBusinessLimit", super.isCustomLimitEnabled());
    }

    @Override
    public double getMetricsSampleRate() {
        // The Double default makes optValue read the key with optDouble; CIPSStorageOwnerTask
        // treats the result as a probability between 0 and 1.
        return optConfig("storageOwnerReportRate", super.getMetricsSampleRate());
    }

    @Override
    public boolean isZombieCleanEnabled() {
        return optConfig("user_one_touch_clean_enabled", false);
    }

    @Override
    public boolean isBusinessCleanEnabled() {
        return optConfig(KEY_ENABLE_ZOMBIE_CLEAN, super.isBusinessCleanEnabled());
    }

    @Override
    public List<String> getBlackList() {
        return optStringList(KEY_CLEAN_WHITE_LIST, super.getBlackList());
    }

    @Override
    public List<String> getWhiteList() {
        return optStringList(KEY_ZOMBIE_FILES, super.getWhiteList());
    }

    public boolean isStorageReportDelayed() {
        return optConfig("storageReportDelay", false);
    }

    @Override
    public boolean isAutoCleanEnabled() {
        return optConfig(KEY_ENABLE_IDLE_TASK, super.isAutoCleanEnabled());
    }

    @Override
    public long getMaxIdleSeconds() {
        // The Long default makes optValue read the key with optLong.
        return optConfig(KEY_CACHE_CLEAN_MIN_INTERVAL, super.getMaxIdleSeconds());
    }

    @Override
    public JSONObject getFileStructureConfig() {
        return optConfig("trimMMKVConfig", new JSONObject());
    }

    @Override
    public Map<String, Integer> getPriorityPaths() {
        // Maps each path to the depth kept by CIPSStorageOwnerTask; a non-numeric depth becomes 1,
        // and a missing or empty object uses the superclass map.
        return optMap("storageOwnerReportConfig", super.getPriorityPaths(), 1);
    }

    @Override
    public Map<String, Double> getCustomLimits() {
        // Values are read as Doubles, with Double.MAX_VALUE for an unreadable entry.
        return optMap("largeStorageDetailsReportConfig", super.getCustomLimits(), Double.MAX_VALUE);
    }

    @Override
    public double getDefaultThreshold() {
        return optConfig("businessCleanStorageRate", super.getDefaultThreshold());
    }

    @Override
    public JSONObject getRawConfig() {
        return optConfig("cipsm_strategy_test", new JSONObject());
    }

    @Override
    public long getMinFreeBytes() {
        return optConfig("configLimit", super.getMinFreeBytes());
    }

    @Override
    public boolean isIdleCleanEnabled() {
        return optConfig("storageSensitiveEnable", true);
    }

    @Override
    public boolean isStrategyEnabled() {
        return optConfig("isLoganEnable", true);
    }
}
