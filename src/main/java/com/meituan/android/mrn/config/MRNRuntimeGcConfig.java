/*
 * Registers one feature-config key that holds a list of bundle names, with an empty list as its
 * default, and answers whether a given bundle is in that list. Registration runs in the
 * constructor, so it happens when the static instance is created. Lookups read the current value
 * from the shared feature config manager.
 */
package com.meituan.android.mrn.config;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class MRNRuntimeGcConfig {
    public static MRNRuntimeGcConfig instance = new MRNRuntimeGcConfig();

    public static MRNRuntimeGcConfig getInstance() {
        return instance;
    }

    private static final String configName = "mrn_runtime_gc_config_android";

    public static final String destroyJSVarBundleListKey = "MRNRuntimeGc.destroyJSVarBundleList";

    public MRNRuntimeGcConfig() {
        // The anonymous TypeToken subclass keeps the generic List<String> type at runtime, which a
        // plain class literal cannot express.
        registerConfig(destroyJSVarBundleListKey, new TypeToken<List<String>>(){}.getType(), Collections.emptyList(), "MRNRuntime 前端GC bundle 白名单");
    }

    public boolean isDestroyJSVarBundle(String bundleName) {
        List<String> bundleNameList = (List<String>) MRNFeatureConfigManager.instance.getValue(destroyJSVarBundleListKey);
        // A null or empty list gives false. Otherwise List.contains does an exact, case-sensitive
        // match, so "a" does not match a listed "A".
        if (bundleNameList == null || bundleNameList.isEmpty()) {
            return false;
        }
        return bundleNameList.contains(bundleName);
    }


    private void registerConfig(String key, Type type, Object defaultValue, String description) {
        MRNFeatureConfigManager.registerConfig(key, type, defaultValue, configName, description);
    }

}
