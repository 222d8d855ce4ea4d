/*
 * Holds a fixed set of version values: seven strings for the engines, data and server, and
 * dataServerVersion as an int. All fields are private, set only by the single constructor and
 * exposed through getters. An instance therefore does not change after it is built.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class NaviVersionInfos {
    private String naviEngineVersion;
    private String posEngineVersion;
    private String matchEngineVersion;
    private String tbtEngineVersion;
    private String dataEngineVersion;
    private int dataServerVersion;
    private String dataVersion;
    private String serverVersion;

    /**
     * There is no no-arg constructor, so every caller must supply all eight values. Most of them
     * are Strings in a row, so their order matters and a mix-up still compiles; dataServerVersion
     * is sixth and is the only int.
     */
    public NaviVersionInfos(String naviEngineVersion, String posEngineVersion, String matchEngineVersion, String tbtEngineVersion, String dataEngineVersion, int dataServerVersion, String dataVersion, String serverVersion) {
        this.naviEngineVersion = naviEngineVersion;
        this.posEngineVersion = posEngineVersion;
        this.matchEngineVersion = matchEngineVersion;
        this.tbtEngineVersion = tbtEngineVersion;
        this.dataEngineVersion = dataEngineVersion;
        this.dataServerVersion = dataServerVersion;
        this.dataVersion = dataVersion;
        this.serverVersion = serverVersion;
    }

    public String getDataEngineVersion() {
        return dataEngineVersion;
    }

    public int getDataServerVersion() {
        return dataServerVersion;
    }

    public String getDataVersion() {
        return dataVersion;
    }

    public String getMatchEngineVersion() {
        return matchEngineVersion;
    }

    public String getNaviEngineVersion() {
        return naviEngineVersion;
    }

    public String getPosEngineVersion() {
        return posEngineVersion;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public String getTbtEngineVersion() {
        return tbtEngineVersion;
    }
}
