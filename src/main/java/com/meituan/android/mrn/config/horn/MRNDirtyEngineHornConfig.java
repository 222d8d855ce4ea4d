/*
 * Provides per-bundle engine recycle timeouts in milliseconds from a Horn JSON object registered
 * under timeoutConfig with no default. timeoutForBundle looks up the module name as a key in that
 * object. It falls back to two minutes when there is no config, no entry, or the lookup fails.
 */
package com.meituan.android.mrn.config.horn;

import com.facebook.common.logging.FLog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.mrn.config.MRNFeatureConfigManager;

import java.lang.reflect.Type;

/**
 * 引擎回收时间配置
 */
public class MRNDirtyEngineHornConfig {
    /**
     * Two minutes: 2 * 60 * 1000 = 120000 ms.
     */
    private static final int defaultTimeoutMs = 2 * 60 * 1000;

    private static final String hornKey = "mrn_dirty_engine_horn_config";

    private static final String timeoutConfigKey = "timeoutConfig";

    public static MRNDirtyEngineHornConfig instance = new MRNDirtyEngineHornConfig();

    private MRNDirtyEngineHornConfig() {
        registerConfig(timeoutConfigKey, new TypeToken<JsonObject>() {
        }.getType(), null, "引擎回收时间配置");
    }

    /**
     * Example: with config {"bundleA": 30000}, bundleA gets 30000 and any other module gets
     * 120000. A value that is not a JSON object, or an entry that is not numeric, throws inside
     * the try, is logged, and leaves the default.
     */
    public int timeoutForBundle(String moduleName) {
        int timeout = defaultTimeoutMs;

        try {
            Object object = MRNFeatureConfigManager.instance.getValue(timeoutConfigKey);
            if (object == null) {
                return timeout;
            }
            JsonObject timeoutConfig = (JsonObject) object;
            JsonElement timeoutElement = timeoutConfig.get(moduleName);
            if (timeoutElement == null) {
                return timeout;
            }

            timeout = timeoutElement.getAsInt();
            timeout = timeoutConfig.get(moduleName).getAsInt();
        } catch (Throwable e) {
            FLog.e("[MRNDirtyEngineHornConfig@timeoutForBundle]", e.getMessage(), e);
        }

        return timeout;
    }


    static MRNDirtyEngineHornConfig getInstance() {
        return instance;
    }

    private void registerConfig(String key, Type type, Object defaultValue,
                                String description) {
        MRNFeatureConfigManager.registerConfig(key, type, defaultValue, hornKey, description);
    }

}
