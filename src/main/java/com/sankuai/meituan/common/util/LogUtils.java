/*
 * Gated debug logger: messages are written only when the log_update_enable flag in the
 * met_address_channel store is true. The flag is read once and cached for the life of the process.
 * A stored value changed later has no effect until the process restarts.
 */
package com.sankuai.meituan.common.util;

import com.dianping.networklog.Logan;
import com.meituan.android.base.BaseConfig;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.singleton.ContextSingleton;

public class LogUtils {
    public static final String PT_ADDRESS_TAG = "PFAC_address-center_PTAddress";
    public static final String CITY_ADDRESS_TAG = "PFAC_address-center_city";

    private static Boolean logUpdateEnabled;
    private static CIPStorageCenter storageCenter;

    private static boolean isLogUpdateEnabled() {
        // While the store is unavailable the flag stays null, so logging stays off and the lookup
        // is tried again on the next call.
        if (logUpdateEnabled == null) {
            if (storageCenter == null) {
                storageCenter = CIPStorageCenter.instance(ContextSingleton.getContext(), "met_address_channel");
            }

            if (storageCenter != null) {
                logUpdateEnabled = Boolean.valueOf(storageCenter.getBoolean("log_update_enable", false));
            }
        }

        return logUpdateEnabled != null && logUpdateEnabled.booleanValue();
    }

    public static void log(String tag, String message, boolean isLoganWrite) {
        if (!isLogUpdateEnabled()) {
            return;
        }

        StringBuilder sb = new StringBuilder();

        // Formats as tag->message, so "city" and "ok" give "city->ok".
        sb.append(tag).append("->").append(message);
        String result = sb.toString();

        // Echoes to the console only on the internal test channel.
        if ("meituaninternaltest".equals(BaseConfig.channel)) {
            System.out.println(result);
        }

        // The Logan write depends only on isLoganWrite and not on the console echo.
        if (isLoganWrite) {
            Logan.w(result, 3);
        }
    }
}
