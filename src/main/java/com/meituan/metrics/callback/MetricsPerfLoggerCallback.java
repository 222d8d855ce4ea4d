/*
 * Routes the performance logger's output to the Logan log as JSON records of a fixed log type,
 * using the caller's tag. print adds the category under "extra", and printSimple leaves that key
 * out. Output is enabled only when the Metrics config turns on performance logging.
 */
package com.meituan.metrics.callback;

import com.dianping.networklog.Logan;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meituan.android.common.metricx.utils.PerfLogger;
import com.meituan.metrics.Metrics;

public class MetricsPerfLoggerCallback implements PerfLogger.IPerfLoggerCallback {

    /**
     * Log type passed to every Logan write from this class.
     */
    private static final int LOG_TYPE = 52;
    @Override
    public void print(String tag, String message, String val, String cat) {
        JsonObject event = new JsonObject();
        event.addProperty("message", message);
        event.addProperty("val", val);
        event.addProperty("extra", cat);

        Logan.w(new Gson().toJson(event),LOG_TYPE, new String[]{tag});
    }

    @Override
    public void printSimple(String tag, String message, String val) {
        JsonObject event = new JsonObject();
        event.addProperty("message",message);
        event.addProperty("val",val);

        Logan.w(new Gson().toJson(event),LOG_TYPE,new String[]{tag});
    }

    @Override
    public boolean enable() {
        return Metrics.getInstance().getConfig().isPerfLogEnable();
    }
}
