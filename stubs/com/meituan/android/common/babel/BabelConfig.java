// Stand-in for the metrics-reporting SDK's app identity: name, version, token, uuid and build facts sent with each report.
package com.meituan.android.common.babel;

public abstract class BabelConfig {

    public abstract String getAppName();

    public abstract String getAppVersion();

    public abstract String getToken();

    public abstract String getUuid();

    public String getBuildVersion() {
        return "";
    }

    public String getChannel() {
        return "";
    }

    public String getApkHash() {
        return "";
    }

    /**
     * The app's path segment in the file-upload service's url: its report token.
     */
    public String getPathSegment() {
        return getToken();
    }
}
