package com.sankuai.meituan.mapsdk.mapcore;

import android.content.Context;

import com.sankuai.meituan.mapsdk.maps.MapsInitializer;

public class MTMapServiceCenter {
    private static volatile Context context;

    public static void init(Context appContext) {
        context = appContext != null ? appContext.getApplicationContext() : null;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The union id the host gave initMapSDK as the map SDK's uuid.
     */
    public static String getUnionId() {
        return MapsInitializer.getUuid();
    }

    /**
     * Told the map SDK's Horn config each time it changes (HornHelper.registerConfigCallback).
     */
    public interface HornConfigCallback {
        void onConfigChanged(String config);
    }
}
