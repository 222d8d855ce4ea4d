/*
 * Holds the options for one location request. The identity fields (bizId, sceneTag, source,
 * loadStrategy) are public and written directly. The tuning values are private and change only
 * through setters. The constructor gives every private field a default, and most setters keep the
 * current value when the input is out of range, so a caller can pass raw, unchecked parameters
 * without wiping out a default.
 */
package com.meituan.msi.provider;

import android.text.TextUtils;

public class LocationLoaderConfig {
    public enum LoadStrategy {
        normal,
        instant_forground,
        instant_background,
        timer

    }

    public enum Source {
        location_api,
        map

    }

    public String bizId;
    public String sceneTag;
    public Source source;
    public LoadStrategy loadStrategy;
    private int intervalMillis;
    private int timeoutMillis;
    //    是否需要获取地址信息，默认不需要。
    private boolean needAddress;
    private int distance;
    private int maxAge;
    private int updateInterval;
    private String locationMode;
    private boolean background;
    private boolean cacheOnly;
    private boolean verbose;

    /**
     * Defaults are a 15000 ms interval, a 30000 ms timeout, distance 1000, maxAge 0,
     * updateInterval 1000, foreground, not cache-only, not verbose, and the normal strategy from
     * location_api. bizId and sceneTag stay null.
     */
    public LocationLoaderConfig() {
        intervalMillis = 1000 * 15;
        timeoutMillis = 1000 * 30;
        needAddress = false;
        distance = 1000;
        maxAge = 0;
        updateInterval = 1000;
        locationMode = "Hight_Accuracy";
        background = false;
        cacheOnly = false;
        verbose = false;
        loadStrategy = LoadStrategy.normal;
        source = Source.location_api;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    public int getUpdateInterval() {
        return updateInterval;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public int getDistance() {
        return distance;
    }

    public int getIntervalMillis() {
        return intervalMillis;
    }

    public String getLocationMode() {
        return locationMode;
    }

    public boolean isBackground() {
        return background;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    public boolean isCacheOnly() {
        return cacheOnly;
    }

    public void setNeedAddress(boolean needAddress) {
        if (needAddress == this.needAddress) {
            return;
        }
        this.needAddress = needAddress;
    }

    public void setTimeoutMillis(int timeoutMillis) {
        // Zero or negative values are ignored, so setTimeoutMillis(0) keeps 30000 rather than
        // removing the timeout. setUpdateInterval, setDistance and setIntervalMillis follow the
        // same rule.
        if (timeoutMillis <= 0) {
            return;
        }
        this.timeoutMillis = timeoutMillis;
    }

    public void setUpdateInterval(int updateInterval) {
        if (updateInterval <= 0) {
            return;
        }
        this.updateInterval = updateInterval;
    }

    public void setDistance(int distance) {
        if (distance <= 0) {
            return;
        }
        this.distance = distance;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public void setLocationMode(String locationMode) {
        // A null or empty mode is ignored, and the previous mode stays in place.
        if (TextUtils.isEmpty(locationMode)) {
            return;
        }
        this.locationMode = locationMode;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }

    public void setMaxAge(int maxAge) {
        // Unlike the other numeric setters, this one accepts zero and ignores only negatives, so
        // maxAge can be set back to its default of 0.
        if (maxAge < 0) {
            return;
        }
        this.maxAge = maxAge;
    }

    public void setIntervalMillis(int intervalMillis) {
        if (intervalMillis <= 0) {
            return;
        }
        this.intervalMillis = intervalMillis;
    }

    public void setCacheOnly(boolean cacheOnly) {
        this.cacheOnly = cacheOnly;
    }

}
