/*
 * Collects app identity and build settings (app IDs, name, version, channel, flavor, build type,
 * stage, mode, scheme, strict flag and string extras) through chained setters, each assigning one
 * field and returning the same instance. The fields are package-private and have no getters here,
 * so they can be read only from within this package. Unset fields keep Java defaults, except stage
 * 3, mode 2 and strict false.
 */
package com.sankuai.saas.common.util;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class SaConfig {
    
    Context context;
    int appIdDp;
    String appIdMt;
    String appName;
    String versionName;
    int versionCode;
    String channel;
    String flavor;
    String buildType;
    int stage = 3;
    int mode = 2;
    String scheme;
    /**
     * Backed by a HashMap: putExtra with an existing key replaces its value. The reference is
     * final, but its entries can still change.
     */
    final Map<String, String> extras = new HashMap<>();
    boolean strict = false;
    
    public SaConfig putExtra(@NonNull String key, @NonNull String value) {
        extras.put(key, value);
        return this;
    }
    
    /**
     * Writes the same appIdDp field as setAppIdDp, so whichever of the two is called last decides
     * the value.
     */
    @Deprecated
    public SaConfig setLegacyAppId(int appId) {
        appIdDp = appId;
        return this;
    }
    
    public SaConfig setAppIdDp(int appIdDP) {
        this.appIdDp = appIdDP;
        return this;
    }
    
    public SaConfig setAppIdMt(String appIdMT) {
        this.appIdMt = appIdMT;
        return this;
    }
    
    public SaConfig setAppName(@NonNull String appName) {
        this.appName = appName;
        return this;
    }
    
    public SaConfig setBuildType(String buildType) {
        this.buildType = buildType;
        return this;
    }
    
    public SaConfig setChannel(String channel) {
        this.channel = channel;
        return this;
    }
    
    public SaConfig setContext(Context context) {
        this.context = context;
        return this;
    }
    
    public SaConfig setFlavor(String flavor) {
        this.flavor = flavor;
        return this;
    }
    
    public SaConfig setStage(int stage) {
        this.stage = stage;
        return this;
    }
    
    public SaConfig setMode(int mode) {
        this.mode = mode;
        return this;
    }
    
    public SaConfig setScheme(@NonNull String scheme) {
        this.scheme = scheme;
        return this;
    }
    
    public SaConfig setStrict(boolean strict) {
        this.strict = strict;
        return this;
    }
    
    public SaConfig setVersionCode(int versionCode) {
        this.versionCode = versionCode;
        return this;
    }
    
    public SaConfig setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }
}
