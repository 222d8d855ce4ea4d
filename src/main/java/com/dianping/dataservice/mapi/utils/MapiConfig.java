/*
 * Holds process-wide MAPI settings in one lazily created singleton: request-signing switches and a
 * path blacklist, LFP header and JSON-shrink limits, risk-component and scheduler switches, and
 * logging flags. init must run once with a Context. It derives the logging flags from
 * Log.minLevel, sets signing defaults from the app id, applies the cached Horn config, then
 * registers Horn callbacks for live updates and Yoda hooks for network environment and
 * fingerprint. Cached and live configs both pass through loadConfig, which lays JSON values over
 * the current fields, so setters, app-id defaults and earlier configs act as fallbacks. The
 * signing and scheduling code read the values back through the getters.
 */
package com.dianping.dataservice.mapi.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.StyleRes;

import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.dianping.util.Log;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.risk.mapi.MTRisk;
import com.meituan.android.yoda.plugins.FingerPrintHook;
import com.meituan.android.yoda.plugins.NetEnvHook;
import com.meituan.android.yoda.plugins.YodaPlugins;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mapi service config
 */
public class MapiConfig {


    public static final String YODA_READY = "yodaReady";
    public static final String YODA_VERSION = "yodaVersion";
    /**
     * Set on the first init call, so later calls return at once and the Horn and Yoda
     * registrations happen only once per process.
     */
    private volatile boolean started = false;
    /**
     * 是否启用POP
     */
    private boolean popEnabled = true;
    /**
     * 网络环境
     * {@link NetEnvHook#getNetEnv()}
     */
    private int netEnv = DEFAULT_NET_ENV;
    /**
     * 是否强制开启延签
     */
    private boolean forceSign = false;
    /**
     * 延签的路径黑名单
     */
    private Set<String> forceSignBlacklist = new HashSet<>();
    /**
     * 是否包装safe request
     */
    private boolean wrapSafeRequest = false;
    /**
     * 是否追加lfp header
     */
    private boolean additionalLfpHeader = false;
    /**
     * json截断模式
     */
    private int lfpShrinkMode = 1;
    /**
     * json截断最大长度
     */
    private int lfpMaxShrinkLength = 6000;
    /**
     * json截断最大数组长度
     */
    private int lfpMaxShrinkArraySize = 10;
    /**
     * 截断规则
     */
    private HashMap<String, String[]> lfpPathRules = new HashMap<>();
    /**
     * 截断规则json
     */
    private String lfpPathRulesJson = "";

    /**
     * 是否启用risk-component
     */
    private boolean enableRiskComponent = true;

    /**
     * 是否启用自定义线程池
     */
    private boolean enableCustomScheduler = false;


    /**
     * 是否启用trace
     */
    private boolean traceEnabled = false;
    /**
     * 启用verbose日志
     */
    private boolean verboseEnabled = false;


    /**
     * 启用详细日志, 可以用于日志调试
     */
    private boolean detailLogEnabled = false;
    /**
     * Static so isDebugMode works without the instance; init overwrites it from Log.minLevel,
     * replacing any earlier setDebugMode value.
     */
    private static boolean debugMode;
    /**
     * Null until init runs; getPackageName turns a null context into "", which sends getAppId to
     * the provider's app id.
     */
    private Context context;

    private static final String DIANPING_PACKAGE = "com.dianping.v1";
    private static final String MEITUAN_PACKAGE = "com.sankuai.meituan";
    /**
     * Horn key whose JSON payload carries the keys below; loadConfig reads it both from the local
     * cache and from live updates.
     */
    private static final String SDK_CONFIG_KEY = "mapi_sdk_config_v2";
    private static final String FORCE_SIGN_KEY = "enable_force_sign";
    private static final String FORCE_SIGN_BLACKLIST_KEY = "disable_force_sign_path_set";
    private static final String WRAP_SAFE_REQUEST_KEY = "wrap_safe_request";
    private static final String ADDITIONAL_LFP_HEADER_KEY = "enable_add_additional_lfp_header";
    private static final String APPEND_LFP_PATH_RULE_KEY = "append_lfp_path_rule";
    private static final String LFP_SHRINK_MODE_KEY = "lfp_shrink_mode";
    private static final String LFP_SHRINK_MAX_ARRAY_SIZE_KEY = "lfp_shrink_max_array_size";
    private static final String LFP_SHRINK_MAX_LENGTH_KEY = "lfp_shrink_max_length";
    private static final String ENABLE_RISK_COMPONENT_KEY = "enable_risk_component";
    private static final String ENABLE_CUSTOM_SCHEDULER_KEY = "enable_custom_scheduler";
    public static final int NET_ENV_TYPE_1 = 1;
    public static final int NET_ENV_TYPE_2 = 2;
    public static final int NET_ENV_TYPE_3 = 3;
    public static final int NET_ENV_TYPE_4 = 4;
    public static final int NET_ENV_TYPE_5 = 5;
    public static final int NET_ENV_TYPE_0 = 0;
    /**
     * Initial value of netEnv, returned to Yoda through the NetEnvHook registered in init until
     * setNetEnv changes it.
     */
    public static final int DEFAULT_NET_ENV = NET_ENV_TYPE_1;

    public static final String YODA_CLEAR_HEADER = "x-mapi-yoda-clear";

    private MapiConfig() {
    }

    public static void setDebugMode(boolean debugMode) {
        MapiConfig.debugMode = debugMode;
    }

    /**
     * Holder idiom: the JVM creates instance only when getInstance first touches this class, and
     * class initialization runs once, so every caller shares one object.
     */
    private static final class MapiConfigHolder {
        private static final MapiConfig instance = new MapiConfig();
    }

    public static MapiConfig getInstance() {
        return MapiConfigHolder.instance;
    }

    public void init(Context context) {
        if (started) {
            return;
        }
        started = true;
        this.context = context;
        // Any Log.minLevel below Integer.MAX_VALUE counts as debug, and that single value then
        // switches on trace, verbose, detail logging and the custom scheduler together.
        boolean debug = Log.minLevel < Integer.MAX_VALUE;
        setDebugMode(debug);
        setTraceEnabled(debug);
        setVerboseEnabled(debug);
        setDetailLogEnabled(debug);
        setEnableCustomScheduler(debug);
        int appId = getAppId(context);
        String packageName = getPackageName(context);

        // 默认强制开启
        if (appId == 1) {
            additionalLfpHeader = true;
            forceSign = true;
            wrapSafeRequest = true;
        } else {
            additionalLfpHeader = false;
            forceSign = false;
            wrapSafeRequest = false;
        }

        // 读取本地缓存配置
        loadConfig(Horn.accessCache(SDK_CONFIG_KEY), "cache");

        // App id and package name are handed to Horn.register with the key; both come from the
        // same helpers used for the defaults above.
        HashMap<String, Object> hornRules = new HashMap<>();
        hornRules.put("appid", "" + appId);
        hornRules.put("apppackagename", packageName);
        Horn.register(SDK_CONFIG_KEY, new HornCallback() {
            @Override
            public void onChanged(boolean available, String s) {
                // Unavailable or empty payloads are ignored, so a failed fetch keeps whatever the
                // cache or the defaults set.
                if (available && !TextUtils.isEmpty(s)) {
                    loadConfig(s, "realtime");
                }
            }
        }, hornRules);


        // The hook reads the field on every call, so a later setNetEnv is seen by Yoda without
        // registering again.
        YodaPlugins.getInstance().registerNetEnvHook(new NetEnvHook() {
            @Override
            public int getNetEnv() {
                return MapiConfig.this.getNetEnv();
            }
        });

        YodaPlugins.getInstance().registerFingerPrintHook(new FingerPrintHook() {
            @Override
            public String getFingerPrint() {
                return MApiServiceConfig.getProvider().dpid(true);
            }
        });

        // Separate Horn key that only drives popEnabled: a missing "pop" key yields true, and
        // unparsable data throws into the catch and leaves the flag unchanged.
        Horn.register("mapi_mtsi", new HornCallback() {
            @Override
            public void onChanged(boolean isAvailable, String data) {
                if (isAvailable) {
                    try {
                        JSONObject object = new JSONObject(data);
                        setPopEnabled(object.optBoolean("pop", true));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Each optBoolean or optInt uses the current field as its fallback, so a key missing from the
     * JSON keeps the previous value. The blacklist and path rules are replaced outright, so a
     * missing array clears them. Invalid JSON throws before any field changes and is swallowed,
     * leaving every field unchanged.
     */
    private void loadConfig(String hornString, String from) {
        try {
            if (TextUtils.isEmpty(hornString)) {
                return;
            }
            JSONObject object = new JSONObject(hornString);
            this.forceSign = object.optBoolean(FORCE_SIGN_KEY, forceSign);
            Set<String> blackList;
            try {
                // A missing or empty array yields an empty set, clearing any earlier blacklist; if
                // reading an element throws, the set is reset to empty rather than left partly
                // filled.
                JSONArray list = object.optJSONArray(FORCE_SIGN_BLACKLIST_KEY);
                blackList = new HashSet<String>();
                if (list != null && list.length() > 0) {
                    for (int i = 0; i < list.length(); i++) {
                        blackList.add(list.getString(i));
                    }
                }
                this.forceSignBlacklist = blackList;
            } catch (Throwable ignore) {
                ignore.printStackTrace();
                this.forceSignBlacklist = new HashSet<String>();
            }
            this.wrapSafeRequest = object.optBoolean(WRAP_SAFE_REQUEST_KEY, wrapSafeRequest);
            this.additionalLfpHeader = object.optBoolean(ADDITIONAL_LFP_HEADER_KEY, additionalLfpHeader);
            this.lfpShrinkMode = object.optInt(LFP_SHRINK_MODE_KEY, lfpShrinkMode);
            this.lfpMaxShrinkLength = object.optInt(LFP_SHRINK_MAX_LENGTH_KEY, lfpMaxShrinkLength);
            this.lfpMaxShrinkArraySize = object.optInt(LFP_SHRINK_MAX_ARRAY_SIZE_KEY, lfpMaxShrinkArraySize);
            try {
                JSONArray array = object.optJSONArray(APPEND_LFP_PATH_RULE_KEY);
                this.lfpPathRules = parseLfpPathRules(array);
                // The raw array text is kept only for logConfigs; the parsed map is what
                // getLfpPathRules returns.
                this.lfpPathRulesJson = array == null ? "" : array.toString();
            } catch (Throwable ignore) {
                ignore.printStackTrace();
                this.lfpPathRules = new HashMap<>();
            }
            this.enableRiskComponent = object.optBoolean(ENABLE_RISK_COMPONENT_KEY, enableRiskComponent);
            this.enableCustomScheduler = object.optBoolean(ENABLE_CUSTOM_SCHEDULER_KEY, enableCustomScheduler);
            logConfigs(from);
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
    }

    private void logConfigs(String from) {
        // Dumps the effective values together with app id, package and source label ("cache" or
        // "realtime"), after each successful load.
        LogUtils.logDebug("[" + getAppId(context) + "/" + getPackageName(context) + "][" + from + "] MAPI CONFIGS:\n" +
                "ForceSign: " + forceSign + "\n " +
                "- ForceSignBlackList: " + joinSet(forceSignBlacklist) + "\n " +
                "- Wrap safe request: " + wrapSafeRequest + "\n" +
                "LFP: " + additionalLfpHeader + "\n" +
                " - LFP RULES: " + lfpPathRulesJson + "\n" +
                " - LFP SHRINK MODE: " + lfpShrinkMode + "\n" +
                " - LFP MAX SHRINK LENGTH: " + lfpMaxShrinkLength + "\n" +
                " - LFP MAX SHRINK ARRAY: " + lfpMaxShrinkArraySize + "\n" +
                "ENABLE RISK COMPONENT: " + enableRiskComponent + "\n" +
                "ENABLE CUSTOM SCHEDULER: " + enableCustomScheduler, true);
    }

    /**
     * Joins with a trailing comma, in HashSet iteration order: {"/a", "/b"} gives "/a,/b," or
     * "/b,/a,". Null or empty gives "[]".
     */
    private String joinSet(Set<String> set) {
        StringBuilder result = new StringBuilder();
        if (set != null && set.size() > 0) {
            for (String string : set) {
                result.append(string);
                result.append(",");
            }
        } else {
            result.append("[]");
        }
        return result.toString();
    }

    /**
     * Turns [{"path":"/x","location_queries":["lat","lng"]}] into {"/x" -> ["lat","lng"]}. Entries
     * that are not objects, or have an empty path, are skipped. A missing or empty
     * location_queries list maps the path to an empty array, and a repeated path keeps the last
     * entry. Any throwable yields an empty map.
     */
    private static HashMap<String, String[]> parseLfpPathRules(JSONArray jsonArray) {
        try {
            HashMap<String, String[]> result = new HashMap<String, String[]>();
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    if (object == null) continue;
                    String path = object.optString("path");
                    if (TextUtils.isEmpty(path)) continue;
                    JSONArray locationQueries = object.optJSONArray("location_queries");
                    if (locationQueries == null || locationQueries.length() == 0) {
                        result.put(path, new String[]{});
                    } else {
                        String[] array = new String[locationQueries.length()];
                        for (int j = 0; j < locationQueries.length(); j++) {
                            array[j] = locationQueries.optString(j);
                        }
                        result.put(path, array);
                    }
                }
            }
            return result;
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        return new HashMap<String, String[]>();
    }


    /**
     * @return app id
     */
    public static int getAppId(Context context) {
        String packageName = getPackageName(context);
        if (packageName != null && packageName.startsWith(DIANPING_PACKAGE)) {
            return 1;
        } else if (MEITUAN_PACKAGE.equals(packageName)) {
            return 10;
        }
        int appId = MApiServiceConfig.getProvider().appid();

        if (appId == 0 || appId == 10) {
            return -1;
        }
        return appId;
    }

    public static String getPackageName(Context context) {
        // A null context gives "", which matches neither package constant in getAppId.
        return context == null ? "" : context.getPackageName();
    }

    public static boolean isDebugMode() {
        return debugMode;
    }


    /**
     * 切换详细log开关
     */
    public void setDetailLogEnabled(boolean enabled) {
        this.detailLogEnabled = enabled;
    }

    /**
     * 切换Trace开关
     */
    public void setTraceEnabled(boolean enabled) {
        this.traceEnabled = enabled;
    }

    /**
     * 切换verbose日志开关
     */
    public void setVerboseEnabled(boolean enabled) {
        this.verboseEnabled = enabled;
    }

    /**
     * 切换自定义线程池逻辑开关
     */
    public void setEnableCustomScheduler(boolean enableCustomScheduler) {
        this.enableCustomScheduler = enableCustomScheduler;
    }

    public void setForceSign(boolean forceSign) {
        this.forceSign = forceSign;
    }

    public void setEnableRiskComponent(boolean enableRiskComponent) {
        this.enableRiskComponent = enableRiskComponent;
    }

    /**
     * Stores the given set as is; the next Horn load replaces it. RequestSignUtils checks it for
     * null before use.
     */
    public void setForceSignBlacklist(Set<String> forceSignBlacklist) {
        this.forceSignBlacklist = forceSignBlacklist;
    }

    public void setLfpPathRules(HashMap<String, String[]> lfpPathRules) {
        this.lfpPathRules = lfpPathRules;
    }

    public void setLfpShrinkMode(int lfpShrinkMode) {
        this.lfpShrinkMode = lfpShrinkMode;
    }

    public void setLfpMaxShrinkArraySize(int lfpMaxShrinkArraySize) {
        this.lfpMaxShrinkArraySize = lfpMaxShrinkArraySize;
    }

    public void setLfpMaxShrinkLength(int lfpMaxShrinkLength) {
        this.lfpMaxShrinkLength = lfpMaxShrinkLength;
    }

    public void setWrapSafeRequest(boolean wrapSafeRequest) {
        this.wrapSafeRequest = wrapSafeRequest;
    }

    public void setNetEnv(int netEnv) {
        this.netEnv = netEnv;
    }

    /**
     * Returns false for every request.
     */
    public boolean shouldSkipRequest(MApiRequest request) {
        return false;
    }

    public void setAdditionalLfpHeader(boolean additionalLfpHeader) {
        this.additionalLfpHeader = additionalLfpHeader;
    }

    /**
     * Also called from the "mapi_mtsi" Horn callback in init, which can overwrite a value set
     * here.
     */
    public void setPopEnabled(boolean popEnabled) {
        this.popEnabled = popEnabled;
    }

    public Set<String> getForceSignBlacklist() {
        return forceSignBlacklist;
    }

    public HashMap<String, String[]> getLfpPathRules() {
        return lfpPathRules;
    }

    public int getLfpShrinkMode() {
        return lfpShrinkMode;
    }

    public int getLfpMaxShrinkArraySize() {
        return lfpMaxShrinkArraySize;
    }

    public int getLfpMaxShrinkLength() {
        return lfpMaxShrinkLength;
    }

    public int getNetEnv() {
        return netEnv;
    }

    @StyleRes
    public int getYodaStyleId() {
        // Asked from the provider on every call rather than cached.
        return MApiServiceConfig.getProvider().yodaStyleId();
    }

    public boolean isDetailLogEnabled() {
        return detailLogEnabled;
    }

    public boolean isTraceEnabled() {
        return traceEnabled;
    }

    public boolean isVerboseEnabled() {
        return verboseEnabled;
    }

    public boolean isEnableCustomScheduler() {
        return enableCustomScheduler;
    }

    public boolean isForceSign() {
        return forceSign;
    }

    public boolean isAdditionalLfpHeader() {
        return additionalLfpHeader;
    }

    /**
     * Both the config flag and MTRisk.checkRisk must be true. context stays null until init runs.
     */
    public boolean isRiskComponentAvailable() {
        return enableRiskComponent && MTRisk.checkRisk(context, MTRisk.NETWORK.MAPI);
    }

    public boolean isWrapSafeRequest() {
        return wrapSafeRequest;
    }

    public boolean isPopEnabled() {
        return popEnabled;
    }
}
