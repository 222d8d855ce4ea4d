// Stand-in for the web container's setup (no WebView engine here): keeps the host's white lists, settings, services and environment.
package com.sankuai.meituan.android.knb;

import android.content.Context;

import com.dianping.titansadapter.IJSBPerformer;

import java.util.Map;
import java.util.Set;

public final class KNBWebManager {

    private static volatile Context sContext;
    private static volatile IWhiteSet sWhiteSet;
    private static volatile ISetting sSetting;
    private static volatile IJSBPerformer sJsbPerformer;
    private static volatile IEnvironment sEnvironment;
    private static volatile String sAppId;
    private static volatile String sAppKey;
    private static volatile boolean sDebugMode;
    private static volatile boolean sShowDebugUrl;

    private KNBWebManager() {
    }

    public static void init(Context context, IWhiteSet whiteSet, ISetting setting, IJSBPerformer jsbPerformer,
                            String appId, String appKey, IEnvironment environment) {
        sContext = context;
        sWhiteSet = whiteSet;
        sSetting = setting;
        sJsbPerformer = jsbPerformer;
        sAppId = appId;
        sAppKey = appKey;
        sEnvironment = environment;
    }

    public static Context getContext() {
        return sContext;
    }

    public static boolean isInitialized() {
        return sContext != null;
    }

    public static void enableDebugMode(boolean debug) {
        sDebugMode = debug;
    }

    public static boolean isDebugMode() {
        return sDebugMode;
    }

    public static void showDebugUrl(boolean show) {
        sShowDebugUrl = show;
    }

    public static IWhiteSet getWhiteSet() {
        return sWhiteSet;
    }

    public static ISetting getSetting() {
        return sSetting;
    }

    public static IJSBPerformer getJSBPerformer() {
        return sJsbPerformer;
    }

    public static IEnvironment getEnvironment() {
        return sEnvironment;
    }

    /**
     * Hosts, url prefixes and schemes pages may be loaded from.
     */
    public interface IWhiteSet {

        Set<String> getHostWhiteSet();

        Set<String> getPrefixWhiteSet();

        Set<String> getSchemeWhiteSet();
    }

    public interface ISetting {

        int getWebTimeout();

        boolean isDebug();
    }

    /**
     * What the container tells pages about the app, user, device and place.
     */
    public interface IEnvironment {

        boolean geolocationEnable();

        Map<String, String> getAppInfoExtras();

        String getChannel();

        String getCityId();

        String getCityName();

        String getDeviceId();

        String getDeviceLevel();

        String getFingerprint();

        String getIMEI();

        String getKNBAppId();

        String getLat();

        String getLng();

        String getLocateCityId();

        String getLocateCityName();

        String getMac();

        String getPerfToken();

        String getUUID();

        String getUserId();

        String getUserToken();

        String getWebviewUri();
    }
}
