// Stand-in for the native map SDK's metric reporter: the report backend is not there, values go to the log.
package com.sankuai.meituan.mapsdk.mapcore.report;

import android.content.Context;
import android.util.Log;

public class MapReport {
    private static final String TAG = "MapReport";

    public static void reportValue(Context context, int bizId, String key, float value, String tag) {
        Log.d(TAG, tag + " " + key + "=" + value + " biz=" + bizId);
    }
}
