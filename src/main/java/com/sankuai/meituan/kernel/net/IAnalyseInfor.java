/*
 * Abstract source of app and user context values. Subclasses must supply the channel, app id, user
 * id and city id. Every other getter has a default that a subclass may override: empty strings, a
 * null location, false for debug, and -1 for the status code and the retry count.
 */
package com.sankuai.meituan.kernel.net;

public abstract class IAnalyseInfor {
    public abstract String getChannel();

    public abstract int getAppId();

    public String getDeviceId() {
        return "";
    }

    public abstract long getUserId();

    public boolean isDebug() {
        return false;
    }

    public String getCityName() {
        return "";
    }

    public Object getLocation() {
        return null;
    }

    public int getStatusCode() {
        return -1;
    }

    public String getNetworkType() {
        return "";
    }

    public String getSessionId() {
        return "";
    }

    public String getVersionName() {
        return "";
    }

    public abstract long getCityId();

    public String getRequestId() {
        return "";
    }

    public int getRetryCount() {
        return -1;
    }

    public String getUserAgent() {
        return "";
    }
}
