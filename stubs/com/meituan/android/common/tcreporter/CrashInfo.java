// Stand-in for the crash-report SDK's report header: the reporting SDK's app id, its version and custom data.
package com.meituan.android.common.tcreporter;

import java.util.Map;

public final class CrashInfo {

    private final String appId;
    private final String version;
    private final Map<String, Object> customData;

    private CrashInfo(String appId, String version, Map<String, Object> customData) {
        this.appId = appId;
        this.version = version;
        this.customData = customData;
    }

    public static CrashInfo a(String appId, String version) {
        return new CrashInfo(appId, version, null);
    }

    public static CrashInfo a(String appId, String version, Map<String, Object> customData) {
        return new CrashInfo(appId, version, customData);
    }

    String getAppId() {
        return appId;
    }

    String getVersion() {
        return version;
    }

    Map<String, Object> getCustomData() {
        return customData;
    }
}
