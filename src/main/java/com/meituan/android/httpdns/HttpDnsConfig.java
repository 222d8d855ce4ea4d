package com.meituan.android.httpdns;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The app that asks the HTTP DNS service: its id and the device's model go along with each query.
 */
public final class HttpDnsConfig {
    private static volatile int appId = -1;
    private static volatile String deviceModel = "";

    private HttpDnsConfig() {
    }

    public static void setAppInfo(int appId, String deviceModel) {
        HttpDnsConfig.appId = appId;
        HttpDnsConfig.deviceModel = deviceModel == null ? "" : deviceModel;
    }

    /**
     * The query's app parameters, empty while no app id is set.
     */
    static String appParams() {
        if (appId < 0) {
            return "";
        }
        try {
            return "&appid=" + appId + "&model=" + URLEncoder.encode(deviceModel, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "&appid=" + appId;
        }
    }
}
