package com.meituan.android.privacy.impl.config;

import androidx.annotation.NonNull;

import com.meituan.android.privacy.interfaces.config.AppGuardPolicy;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * The privacy config as read from its file: items by privacy key, the keys it excludes, the app
 * guard policies by api, its key and hash.
 */
class FileConfig {
    Map<String, Item> items = Collections.emptyMap();
    Set<String> excludedKeys = Collections.emptySet();
    Map<String, AppGuardPolicy> appGuardPolicies = Collections.emptyMap();
    String configKey;
    String hash;

    @NonNull
    AppGuardPolicy getAppGuardPolicy(String api) {
        AppGuardPolicy policy = appGuardPolicies.get(api);
        return policy != null ? policy : AppGuardPolicy.create();
    }
}
