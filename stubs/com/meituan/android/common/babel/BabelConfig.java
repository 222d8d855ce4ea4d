// Stand-in for the metrics-reporting SDK's app identity: name, version, token, uuid and build facts sent with each report.
package com.meituan.android.common.babel;

import java.util.Map;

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
     * What strips sensitive text from a report before it is kept; none by default.
     */
    public IDesensitizer desensitizer() {
        return null;
    }

    /**
     * Fields added to each report's query; none by default.
     */
    public Map<String, Object> getAppQuery() {
        return null;
    }

    public boolean isReportExceptionLimited() {
        return false;
    }

    /**
     * How long after start the reporter begins to send, in milliseconds.
     */
    public long getActivateDelayMils() {
        return 0;
    }

    public boolean isSensitiveLocalEnable() {
        return false;
    }

    /**
     * The app's path segment in the file-upload service's url: its report token.
     */
    public String getPathSegment() {
        return getToken();
    }
}
