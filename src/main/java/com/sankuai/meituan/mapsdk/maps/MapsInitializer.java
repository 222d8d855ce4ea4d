package com.sankuai.meituan.mapsdk.maps;

import android.content.Context;

import com.sankuai.meituan.mapsdk.mapcore.MTMapServiceCenter;
import com.sankuai.meituan.mapsdk.maps.interfaces.CompassConfig;
import com.sankuai.meituan.mapsdk.maps.model.MTMapEnv;

public class MapsInitializer {
    private static volatile MTMapEnv mapEnv = MTMapEnv.RELEASE;
    private static volatile int bizId;
    private static volatile String appId;
    private static volatile String uuid;
    private static volatile boolean fpsMonitorEnabled;
    private static volatile CompassConfig compassConfig;

    public static void setMapEnv(MTMapEnv env) {
        mapEnv = env != null ? env : MTMapEnv.RELEASE;
    }

    /**
     * The renderer's average-frame-rate statistics switch; there is no renderer to measure here.
     */
    public static void setFpsMonitorEnabled(boolean enabled) {
        fpsMonitorEnabled = enabled;
    }

    public static boolean isFpsMonitorEnabled() {
        return fpsMonitorEnabled;
    }

    /**
     * The host's config (app key, city, config values by key); none is given in this app.
     */
    public static CompassConfig getCompassConfig() {
        return compassConfig;
    }

    /**
     * The app id initMapSDK was given (the caller passes its int id as a string); 0 when none or not a number.
     */
    public static int getAppId() {
        try {
            return appId == null ? 0 : Integer.parseInt(appId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getUuid() {
        return uuid;
    }

    /** The map in use: 3, the SDK's own native map (the debug config dialog's default; 1 is the other choice). */
    public static int getMapType() {
        return 3;
    }

    public static MTMapEnv getMapEnv() {
        return mapEnv;
    }

    /**
     * Records the caller's ids and context; the listener, when given, is told at once that the SDK is ready.
     */
    public static void initMapSDK(Context context, int bizId, String appId, String uuid, InitListener listener) {
        MTMapServiceCenter.init(context);
        MapsInitializer.bizId = bizId;
        MapsInitializer.appId = appId;
        MapsInitializer.uuid = uuid;
        if (listener != null) {
            listener.onInitialized();
        }
    }

    public interface InitListener {
        void onInitialized();
    }
}
