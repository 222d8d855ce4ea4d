/*
 * Registers a Horn callback for the "MTMapConfig" key. On each successful change it stores the
 * config string in MapSDKSharedPreferences and then passes it to the optional caller callback.
 */
package com.sankuai.meituan.mapsdk.mapcore;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.sankuai.meituan.mapsdk.mapcore.preference.MapSDKSharedPreferences;

/**
 * Horn 配置化管理 Helper
 */

public final class HornHelper {

    private static final String hornConfigKey = "MTMapConfig";

    public static void registerConfigCallback(final MTMapServiceCenter.HornConfigCallback callback) {
        // Any exception thrown by registration is caught and dropped, so the caller gets no sign
        // of failure.
        try {
            Horn.register(hornConfigKey, new HornCallback() {

                @Override
                public void onChanged(boolean success, String s) {
                    // A failed update leaves the stored config as it is and does not notify the
                    // callback.
                    if (!success) {
                        return;
                    }
                    // Null becomes an empty string, so neither storage nor the callback receives
                    // null.
                    if (s == null) {
                        s = "";
                    }
                    // The config is stored before the callback runs, so a callback that reads the
                    // preferences sees the new value.
                    MapSDKSharedPreferences.getInstance().setHornConfig(s);
                    if (callback != null) {
                        callback.onConfigChanged(s);
                    }
                }
            });
        } catch (Exception e) {

        }
    }

}
