/*
 * Builds a JSON string of version details with Gson and caches it in a static field.
 * getNaviExtraInfoStr builds it on first use, and refreshVersionInfo rebuilds it on demand.
 */
package com.meituan.sankuai.navisdk.shadow.api;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.meituan.sankuai.navisdk.shadow.MtNaviManager;
import com.meituan.sankuai.navisdk.shadow.plugin.PluginManager;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;

@Keep
public class NaviExtraInfo {
    private static final String TAG = "NaviExtraInfo";
    private String naviversion;
    private int tbtVersion;
    private String naviPluginVersion;
    private String prefetchDivaVersion;
    private String divaVersion;

    /**
     * Once this is set, later changes to sPrefetchDivaVersion or sDivaVersion appear only after
     * refreshVersionInfo runs again.
     */
    private static String naviExtraInfoStr;

    public static String sPrefetchDivaVersion;
    public static String sDivaVersion;

    public static String getNaviExtraInfoStr() {
        if (naviExtraInfoStr == null) {
            refreshVersionInfo();
        }
        return naviExtraInfoStr;
    }

    public static void refreshVersionInfo() {
        // This instance exists only to be serialized; Gson skips static fields by default, so the
        // static versions are copied into instance fields first.
        NaviExtraInfo extraInfo = new NaviExtraInfo();
        extraInfo.naviversion = "5.7.200.1.4";
        extraInfo.tbtVersion = PluginManager.getInstance().getNaviServerVersion();
        // When the SDK is not ready, naviPluginVersion stays null, and Gson leaves null fields out
        // by default.
        if (MtNaviManager.getInstance().isNaviSdkReady()) {
            extraInfo.naviPluginVersion = MtNaviManager.getInstance().getNaviPluginVersion();
        }
        extraInfo.prefetchDivaVersion = sPrefetchDivaVersion;
        extraInfo.divaVersion = sDivaVersion;
        naviExtraInfoStr = new Gson().toJson(extraInfo);
        LoganProxy.w("Shadow-MtNavi-" + TAG + " refresh(): " + naviExtraInfoStr, 3);
    }
}
