/*
 * Holds shared settings for the search classes: the application context kept by init, the host
 * that requests go to, and the translation of server status codes into SDK codes.
 */
package com.sankuai.meituan.mapsdk.internal;

import android.content.Context;

import com.sankuai.meituan.mapfoundation.base.MapFoundation;
import com.sankuai.meituan.mapfoundation.datacollector.DataCollector;
import com.sankuai.meituan.mapfoundation.mapuuid.MapUUID;
import com.sankuai.meituan.mapsdk.search.core.MapSearch;
import com.sankuai.meituan.mapsdk.search.core.MapSearchEnv;

class GlobalConfig {
    static final int statusOk = 200;

    static final String productionHost = "https://lbsapi.example";

    static final String stageHost = "https://lbsapi-stage.example";

    private static Context appContext;

    /**
     * Must run before getContext is useful; until then getContext returns null.
     */
    static void init(Context context) {
        appContext = context;
        MapFoundation.init(context, DataCollector.getMonitorId(), MapUUID.getUUID());
    }

    private GlobalConfig() {
    }

    /**
     * A status of 200 becomes 1000 and any code from 108 to 999 is offset by 1000, so 404 gives
     * 1404; everything else, such as 100 or an already mapped 1810, passes through unchanged.
     */
    public static int mapStatusCode(int code) {
        int status = code;
        if (code == 200) {
            status = 1000;
        } else if (code >= 108 && code <= 999) {
            status = 1000 + code;
        }

        return status;
    }

    static String getBaseUrl() {
        MapSearch.getMapSearchEnv();
        MapSearchEnv env = MapSearchEnv.STAGE;
        // Always the production host, whatever the configured environment (the setting
        // map.search.server points it elsewhere, e.g. at a test's server).
        return System.getProperty("map.search.server", productionHost);
    }

    static Context getContext() {
        return appContext;
    }
}
