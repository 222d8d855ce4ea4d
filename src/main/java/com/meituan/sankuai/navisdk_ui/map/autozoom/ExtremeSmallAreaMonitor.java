/*
 * Keeps a timestamp and a route id, both read or set by checkRouteChange. The pair is refreshed
 * only once 60 seconds have passed since the last refresh, or when the current path's route id
 * differs from the stored one.
 */
package com.meituan.sankuai.navisdk_ui.map.autozoom;

import android.text.TextUtils;

import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;

/**
 * <p> 小面积兜底</p>
 */
public class ExtremeSmallAreaMonitor {

    /**
     * The -1 start makes the first call always refresh, because now minus -1 is far beyond the 60
     * s interval.
     */
    private long lastCheckTimeMillis = -1;
    private String lastRouteId = null;
    private static final long SMALL_AREA_INTERVAL_MS = 60 * 1000L;

    private String getLocationKey() {
        NaviLocation location = UIAbbr.getCommonData().getNaviLocation();
        if (location == null) {
            return null;
        }
        // The key is latitude and longitude joined by a comma, or null when there is no location.
        return location.latitude + "," + location.longitude;
    }

    private String getCurrentRouteId() {
        NaviPath naviPath = UIAbbr.getCommonData().getCurrentPath();
        if (naviPath == null) {
            return null;
        }
        return naviPath.routeId;
    }

    public void checkRouteChange() {
        long now = System.currentTimeMillis();
        String currentRouteId = getCurrentRouteId();
        // 间隔未到且路线未变时不重复检查
        if (!(now - lastCheckTimeMillis < SMALL_AREA_INTERVAL_MS)
                || !TextUtils.equals(currentRouteId, lastRouteId)) {
            lastCheckTimeMillis = now;
            lastRouteId = currentRouteId;
        }
    }
}
