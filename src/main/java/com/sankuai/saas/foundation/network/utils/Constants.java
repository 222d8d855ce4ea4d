/*
 * Shared constants and process-wide settings for the network module: log scene, module and event
 * names, mock endpoints and base hosts per environment, an optional hook handler and interceptor
 * lists. The host strings, hook handler and repair delay are static and non-final, so any code can
 * change them at runtime and every reader sees the one shared value.
 */
package com.sankuai.saas.foundation.network.utils;

import androidx.annotation.Nullable;

import com.dianping.nvnetwork.RxInterceptor;
import com.sankuai.saas.foundation.network.compat.INetworkHookHandler;
import com.squareup.okhttp.Interceptor;

import java.util.ArrayList;
import java.util.List;

public final class Constants {

    public static final String LOG_SCENE = "network";
    public static final String LOG_MODULE = "network";
    public static final String LOG_MODULE_UUID = "uuid";
    public static final String LOG_STATUS_CHANGE = "status_change";
    public static final String LOG_SYSTEM_ERROR = "system_error";
    public static final String LOG_SYSTEM_FAIL = "system_fail";
    public static final String LOG_NETWORK_ERROR = "network_error";

    public static final String MOCK_IP_4_STAGE = "203.0.113.10";
    public static final int MOCK_PORT_4_STAGE = 443;

    public static final String MOCK_IP_4_DEV = "10.72.197.200";
    public static final int MOCK_PORT_4_DEV = 8000;

    public static String stagingHost = "https://api.staging.example/";
    public static String testHost = "http://api.test.example/";
    public static String devHost = "http://api.dev.example/";
    public static String onlineHost = "https://api.online.example/";

    @Nullable
    public static INetworkHookHandler hookHandler;
    /**
     * Final references to mutable lists: the references cannot be replaced, but any code can add
     * or remove interceptors.
     */
    public static final List<RxInterceptor> rxInterceptors = new ArrayList<>();
    public static final List<Interceptor> interceptors = new ArrayList<>();

    //修复信息的延迟时间 10秒
    public static long REPAIR_UUID_DELAY = 10000;
}
