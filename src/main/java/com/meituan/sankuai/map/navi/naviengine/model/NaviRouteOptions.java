/*
 * Carries the settings of a route request: an int strategy and an int scene type, plus string ids
 * and extra request data, each with its own getter and setter.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class NaviRouteOptions {
    private int strategy;
    private String extendRouteId;
    private String sessionId;
    private int sceneType;
    private String extRequestData;

    /**
     * Defaults are 0 for both ints and empty strings for the rest, so a fresh object never returns
     * null.
     */
    public NaviRouteOptions() {
        this.strategy = 0;
        this.extendRouteId = "";
        this.sessionId = "";
        this.sceneType = 0;
        this.extRequestData = "";
    }

    /**
     * Stores all five values as given, including null strings, which the no-arg defaults would
     * have avoided.
     */
    public NaviRouteOptions(int strategy, String extendRouteId, String sessionId, int sceneType, String extRequestData) {
        this.strategy = strategy;
        this.extendRouteId = extendRouteId;
        this.sessionId = sessionId;
        this.sceneType = sceneType;
        this.extRequestData = extRequestData;
    }

    public String getExtRequestData() {
        return this.extRequestData;
    }

    public String getExtendRouteId() {
        return this.extendRouteId;
    }

    public int getSceneType() {
        return this.sceneType;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public int getStrategy() {
        return this.strategy;
    }

    /**
     * Like the other setters here, makes no null or empty check.
     */
    public void setExtRequestData(String extRequestData) {
        this.extRequestData = extRequestData;
    }

    public void setExtendRouteId(String extendRouteId) {
        this.extendRouteId = extendRouteId;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setStrategy(int strategy) {
        this.strategy = strategy;
    }
}
