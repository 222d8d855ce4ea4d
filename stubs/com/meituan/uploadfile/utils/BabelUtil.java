// Stand-in for the log-upload SDK's report helper: writes the reports to the device log instead of a report server.
package com.meituan.uploadfile.utils;

import android.content.Context;
import android.util.Log;

public final class BabelUtil {
    private static final String TAG = "BabelUtil";
    private static volatile BabelUtil instance;
    private static volatile boolean enabled = true;
    private final Context context;

    private BabelUtil(Context context) {
        this.context = context;
    }

    public static BabelUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (BabelUtil.class) {
                if (instance == null) {
                    instance = new BabelUtil(context == null ? null
                            : (context.getApplicationContext() != null ? context.getApplicationContext() : context));
                }
            }
        }
        return instance;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void reportLog(int type, String key, String message) {
        Log.i(TAG, "[" + type + "] " + key + " " + message);
    }

    public static void reportLogIfEnabled(int type, String key, String message) {
        if (enabled) {
            reportLog(type, key, message);
        }
    }
}
