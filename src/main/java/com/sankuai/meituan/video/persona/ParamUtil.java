/*
 * Small device helpers: a string read from private SharedPreferences, turned to empty if it
 * contains "unknown" in any case, and the device model from Build.MODEL.
 */
package com.sankuai.meituan.video.persona;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Locale;

public class ParamUtil {
    public static String getStoredString(Context context) {
        try {
            SharedPreferences settings = context.getSharedPreferences("", Context.MODE_PRIVATE);
            String st = settings.getString("", "");
            if (st != null && !st.toLowerCase(Locale.US).contains("unknown")) {
                return st;
            }
        } catch (Exception ignore) {
        }
        // Reached on a null value, a filtered value or a failing read.
        return "";
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
