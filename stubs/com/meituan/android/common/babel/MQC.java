// Stand-in for the metrics-reporting SDK's general metrics channel (its collector server is not reachable here): each report is written to logcat only.
package com.meituan.android.common.babel;

import java.util.Map;

public final class MQC {

    private MQC() {
    }

    public static void reportMetrics(String channel, String appId, String tag, double value,
                                     Map<String, Object> values, Map<String, Object> tags,
                                     Map<String, Object> details) {
        android.util.Log.d("Babel", "metrics: " + channel + " " + tag + "=" + value + " " + values + " " + details);
    }
}
