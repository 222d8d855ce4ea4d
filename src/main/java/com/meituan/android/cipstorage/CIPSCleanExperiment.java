/*
 * Assigns each business to a storage-cleaning experiment. init reads a versioned test list from
 * the JSON config, computes the user's type from stored metrics, and picks for each business the
 * first test key whose user type matches. It saves the choices and parses them into LRU and
 * pre-download settings held in static concurrent maps. When the version is unchanged, the saved
 * choices are replayed instead of matched again. The public getters normalize business aliases
 * before reading the maps, and getCleanChannel falls back to fixed channels when nothing is
 * assigned.
 */
package com.meituan.android.cipstorage;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.utils.CIPSMetricsUtil;
import com.meituan.android.cipstorage.utils.Logger;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CIPSCleanExperiment {

    private static final String TAG = "CIPSCleanExperiment";
    private static final String DEFAULT_CHANNEL = "default";
    private static final String CLEAN_CHANNEL = "LflsTrans_Clean";

    private static final String CONFIG_VERSION_KEY = "config_version";
    private static final String TEST_KEYS_KEY = "test_keys";
    private static final String USER_TYPE_KEY = "user_type";

    /**
     * Raw matched test key per business, which getCleanChannel returns as the channel.
     */
    private static final Map<String, String> configStringMap = new ConcurrentHashMap<>();

    /**
     * Parsed settings per business, filled by parseTestKey. Nothing in this class removes entries,
     * so they stay until overwritten.
     */
    private static final Map<String, PreDownLoadConfig> preDownLoadConfigs = new ConcurrentHashMap<>();

    private static final Map<String, CIPSStrategy.LRUConfig> lruConfigs = new ConcurrentHashMap<>();

    /**
     * Converts the saved business-to-test-key map to and from JSON with Gson. A parse failure is
     * printed and yields null, which callers check for.
     */
    public final static ICIPSerializer<Map<String, String>> STRING_MAP_SERIALIZER = new ICIPSerializer<Map<String, String>>() {
        @Override
        public Map<String, String> deserializeFromString(String s) {

            Map<String, String> myMap = null;

            try {
                Gson gson = new Gson();

                Type type = new TypeToken<Map<String, String>>() {
                }.getType();

                myMap = gson.fromJson(s, type);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            return myMap;
        }

        @Override
        public String serializeAsString(Map<String, String> object) {
            Gson gson = new Gson();
            String json = gson.toJson(object);

            return json;
        }
    };


    /**
     * Lowercases the input and maps known aliases to one canonical upper-case name; for example
     * "4", "knb" and "titansx" all become "KNB". Unknown values come back lowercased, and a null
     * input becomes "null" through String.valueOf.
     */
    private static String normalizeBusiness(Object business) {
        String businessInput = String.valueOf(business);
        String businessKey = businessInput.toLowerCase();
        switch (businessKey) {
            case "titansx":
            case "4":
            case "knb":
                businessKey = "KNB";
                break;
            case "mscsdk":
            case "3":
            case "msc":
                businessKey = "MSC";
                break;
            case "1":
            case "mrn":
                businessKey = "MRN";
                break;
            case "2":
            case "mmp":
                businessKey = "MMP";
                break;
            case "5":
            case "mgc":
            case "game":
                businessKey = "MGC";
                break;
            case "6":
            case "mach":
                businessKey = "MACH";
                break;
            default:
                break;
        }
        return businessKey;
    }

    /**
     * The maps are filled under the business name as written in the config, so a lookup hits only
     * when that name equals the normalized form.
     */
    public static CIPSStrategy.LRUConfig getLruConfig(String business) {
        String businessKey = normalizeBusiness(business);
        return lruConfigs.get(businessKey);
    }

    /**
     * Accepts a numeric code; for example, 1 reads the MRN entry.
     */
    public static PreDownLoadConfig getPreDownLoadConfig(int business) {
        String businessKey = normalizeBusiness(business);
        return preDownLoadConfigs.get(businessKey);
    }

    /**
     * Lookup order: the assigned test key; then the arena-variant channel; then, for MGC on API 26
     * and above, the MGC cleaner's key if it is non-empty; otherwise "default".
     */
    public static String getCleanChannel(String business) {
        String businessKey = normalizeBusiness(business);
        String str = configStringMap.get(businessKey);
        if (TextUtils.isEmpty(str)) {
            if (CIPSStrategy.isArenaCleanVariant()) {
                return CLEAN_CHANNEL;
            }
            if ("MGC".equals(businessKey) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String mgcConfig = MgcCacheCleaner.getCacheConfigKey();
                if (!TextUtils.isEmpty(mgcConfig)) {
                    return mgcConfig;
                }
            }
        } else {
            return str;
        }
        return DEFAULT_CHANNEL;
    }

    /**
     * user_type:|前置|分型
     * 前置划分 U|0_5|1000_MAX
     * U|5_15|1000_MAX
     * U|15_30|1000_MAX  活跃期
     * U|-1_-1|1000_MAX    导入期
     * 其中 U
     * * 0_5 为活跃天数,不为日期差，
     * * -1_-1 活跃期距离第一次使用时间小于30天均为导入期
     * * 0_5 为活跃期距离第一次使用时间大于等于30天的分层
     * 分型
     * * 0_500
     * * 500_1000
     * * 1000_MAX
     */
    private static String getUserType(boolean force) {
        String type = "";
        Context context = CIPSMetricsContext.appContext;
        CIPStorageCenter cipStorageCenter = CIPStorageCenter.instance(context, "mtplatform_cipsMetrics");
        // Without force, a previously stored type is reused and the metrics are not read again.
        if (!force) {
            type = cipStorageCenter.getString(USER_TYPE_KEY, "");
            if (!TextUtils.isEmpty(type)) {
                return type;
            }
        }
        double totalSize = cipStorageCenter.getDouble("total_size", 0);


        int activeDays = cipStorageCenter.getInteger("active_days", -1);
        long daySinceFirstUse = cipStorageCenter.getLong("days_since_first_use", -1);
        // Missing metrics give an empty type. It is not stored, so the next call tries again.
        if (totalSize == 0 || activeDays < 0 || daySinceFirstUse < 0) {
            Logger.getInstance().logJoined(TAG, "totalSize ", totalSize, "activeDays:", activeDays, "daysSinceFirstUse:", daySinceFirstUse);
            return "";
        }
        // Example: total 700, 40 days since first use and 8 active days give "U|5_15|500_1000".
        if (totalSize < 500) {
            type = buildUserType(daySinceFirstUse, activeDays, "0_500");
        } else if (totalSize < 1024) {
            type = buildUserType(daySinceFirstUse, activeDays, "500_1000");
        } else {
            type = buildUserType(daySinceFirstUse, activeDays, "1000_MAX");
        }
        cipStorageCenter.setString(USER_TYPE_KEY, type);
        return type;
    }

    /**
     * Users under 30 days since first use fall in the -1_-1 band regardless of active days.
     * Otherwise, active days choose the band.
     */
    private static String buildUserType(long daySinceFirstUse, int activeDays, String suffix) {
        String type = "";
        if (daySinceFirstUse < 30) {
            type = "U|-1_-1|" + suffix;
        } else if (activeDays < 5) {
            type = "U|0_5|" + suffix;
        } else if (activeDays < 15) {
            type = "U|5_15|" + suffix;
        } else {
            type = "U|15_30|" + suffix;
        }
        return type;
    }

    /**
     * Reads the cipsm_strategy_test section. Any exception, including one from a missing section,
     * is logged and leaves the maps as they were.
     */
    public static void init(JSONObject configJson) {
        try {
            JSONObject info = configJson.optJSONObject("cipsm_strategy_test");
            String version = info.optString("version", "");
            Context context = CIPSMetricsContext.appContext;
            CIPStorageCenter cipStorageCenter = CIPStorageCenter.instance(context, "mtplatform_cipsMetrics");
            // An empty version clears the stored version, so the next non-empty version counts as
            // a switch.
            if (TextUtils.isEmpty(version)) {
                if (cipStorageCenter.isExist(CONFIG_VERSION_KEY)) {
                    cipStorageCenter.remove(CONFIG_VERSION_KEY);
                }
                return;
            }
            String effectVersion = cipStorageCenter.getString(CONFIG_VERSION_KEY, "");
            // A new version forces the user type to be recomputed and discards the saved test
            // keys.
            boolean switchVersion = !version.equals(effectVersion);
            if (!switchVersion) {
                Map<String, String> lastTestKeys = cipStorageCenter.getObject(TEST_KEYS_KEY, STRING_MAP_SERIALIZER, new HashMap<String, String>());
                String userType = getUserType(false);
                Logger.getInstance().logJoined(TAG, "init getUserType:", userType);
                // For versions containing "mmp", saved keys are never replayed. They are dropped
                // if they include MRN, and matching runs again below.
                if (version.contains("mmp") && lastTestKeys != null && !lastTestKeys.isEmpty()) {
                    if (lastTestKeys.containsKey("MRN")) {
                        cipStorageCenter.remove(TEST_KEYS_KEY);
                    }
                } else if (lastTestKeys != null && !lastTestKeys.isEmpty() && !TextUtils.isEmpty(userType)) {
                    for (String business : lastTestKeys.keySet()) {
                        String testKey = lastTestKeys.get(business);
                        parseTestKey(business, testKey);
                    }
                    return;
                }
            } else {
                // A version change also resets the pre-download strategy singleton.
                PreDownloadStrategyInstance.getInstance().clear();
                if (cipStorageCenter.isExist(TEST_KEYS_KEY)) {
                    cipStorageCenter.remove(TEST_KEYS_KEY);
                }
            }
            // Saved before matching, so an exception during matching still leaves this version
            // recorded.
            cipStorageCenter.setString(CONFIG_VERSION_KEY, version);
            JSONObject testMap = info.optJSONObject("tests");
            if (testMap != null) {
                Iterator<String> keys = testMap.keys();
                while (keys.hasNext()) {
                    String business = keys.next();
                    if (!TextUtils.isEmpty(business)) {
                        JSONArray array = testMap.optJSONArray(business);
                        if (array != null && array.length() != 0) {
                            String[] testKeys = new String[array.length()];
                            for (int i = 0; i < testKeys.length; i++) {
                                testKeys[i] = array.optString(i);
                            }
                            matchTestKeys(business, testKeys, switchVersion);
                        } else {
                            // An empty or missing array skips only this business; later
                            // businesses are still matched.
                            continue;
                        }
                    }
                }
            }
            Logger.getInstance().logJoined(TAG, "init configStringMap:", configStringMap);
        } catch (Exception e) {
            Logger.getInstance().logJoined(TAG, "init Exception ", Log.getStackTraceString(e));
            e.printStackTrace();
        }
    }

    /**
     * Picks the first key of the form "userType,lru,pre" whose first part equals the user type,
     * merges it into the saved map under business, and applies it. No user type or no match leaves
     * the state unchanged. Example: user "U|0_5|0_500" matches "U|0_5|0_500,r1|200,p0".
     */
    private static void matchTestKeys(String business, String[] testKeys, boolean force) {
        String userType = getUserType(force);
        Logger.getInstance().logJoined(TAG, "matchTestKeys", business, "testKeys:", Arrays.toString(testKeys), "getUserType:", userType);
        if (TextUtils.isEmpty(userType)) {
            return;
        }
        String matchKey = "";
        for (String key : testKeys) {
            String[] keys = key.split(",");
            if (keys.length == 3) {
                if (keys[0].equals(userType)) {
                    matchKey = key;
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(matchKey)) {
            return;
        }
        Context context = CIPSMetricsContext.appContext;
        CIPStorageCenter cipStorageCenter = CIPStorageCenter.instance(context, "mtplatform_cipsMetrics");
        ICIPSerializer<Map<String, String>> serializer = STRING_MAP_SERIALIZER;
        // Read-modify-write keeps other businesses' saved keys.
        Map<String, String> testKeyMap = cipStorageCenter.getObject(TEST_KEYS_KEY, serializer, new HashMap<String, String>());
        if (testKeyMap != null) {
            testKeyMap.put(business, matchKey);
            cipStorageCenter.setObject(TEST_KEYS_KEY, testKeyMap, serializer);
        }
        parseTestKey(business, matchKey);
    }

    /**
     * Applies one key: stores it raw, then reads the lru part (r0, r1|n, r2|n) and the pre part
     * (p0, p1|n_m, p2). Empty or "default" keys are ignored, and unknown or malformed codes leave
     * that business's earlier entry as it was. Example: "U|0_5|0_500,r2|7,p1|3_10" yields an LRU
     * config with 7 as its second argument and strategy 5, plus a p1 config with duration 3.
     */
    private static void parseTestKey(String business, String testKey) {
        Logger.getInstance().logJoined(TAG, "parseTestKey", "business:", business, "testKey:", testKey);
        if (!TextUtils.isEmpty(testKey) && !"default".equals(testKey)) {
            configStringMap.put(business, testKey);
            // Indexes 1 and 2 rely on the three comma parts that matchTestKeys requires.
            String[] subKeys = testKey.split(",");
            String[] lruKeys = subKeys[1].split("\\|");
            String[] preKeys = subKeys[2].split("\\|");
            String lru = lruKeys[0].toLowerCase();
            switch (lru) {
                case "r0":
                    lruConfigs.put(business, new CIPSStrategy.LRUConfig(0, 0));
                    break;
                case "r1":
                    if (lruKeys.length == 2) {
                        int maxSizeInt = CIPSMetricsUtil.parseIntOrDefault(lruKeys[1], -1);
                        // The -1 default from parseIntOrDefault guards the Integer.parseInt call
                        // that follows.
                        if (maxSizeInt != -1) {
                            lruConfigs.put(business, new CIPSStrategy.LRUConfig(Integer.parseInt(lruKeys[1]), 0));
                        }
                    }
                    break;
                case "r2":
                    if (lruKeys.length == 2) {
                        int maxDaysInt = CIPSMetricsUtil.parseIntOrDefault(lruKeys[1], -1);
                        if (maxDaysInt != -1) {
                            CIPSStrategy.LRUConfig lruConfig = new CIPSStrategy.LRUConfig(0, Integer.parseInt(lruKeys[1]));
                            // duration lru
                            lruConfig.strategy = 5;
                            lruConfigs.put(business, lruConfig);
                        }
                    }
                    break;
            }

            String pre = preKeys[0].toLowerCase();
            switch (pre) {
                case PreDownLoadConfig.TYPE_P0:
                    preDownLoadConfigs.put(business, new PreDownLoadConfig(PreDownLoadConfig.TYPE_P0, 0));
                    break;
                case PreDownLoadConfig.TYPE_P1:
                    if (preKeys.length == 2) {
                        // Only the number before the underscore is kept as the duration.
                        String[] daysStr = preKeys[1].split("_");
                        if (daysStr.length == 2) {
                            int spaceInt = CIPSMetricsUtil.parseIntOrDefault(daysStr[0], -1);
                            if (spaceInt != -1) {
                                preDownLoadConfigs.put(business, new PreDownLoadConfig(PreDownLoadConfig.TYPE_P1, Integer.parseInt(daysStr[0])));
                            }
                        }
                    }
                    break;
                case PreDownLoadConfig.TYPE_P2:
                    preDownLoadConfigs.put(business, new PreDownLoadConfig(PreDownLoadConfig.TYPE_P2, 0));
                    break;
            }
        }
    }


    /**
     * Pre-download mode for a business: type is one of the three codes, and duration is the p1
     * number or 0 otherwise.
     */
    public static class PreDownLoadConfig {
        public static final String TYPE_P0 = "p0";
        public static final String TYPE_P1 = "p1";
        public static final String TYPE_P2 = "p2";
        public String type;
        public int duration;

        public PreDownLoadConfig(String type, int duration) {
            this.type = type;
            this.duration = duration;
        }

        @Override
        public String toString() {
            return "type:" + type + ",duration:" + duration;
        }
    }

}
