/*
 * Turns one loader event into a single Babel log entry when run. The event name becomes the
 * entry's tag and the number becomes its value, while the custom info plus business, name and
 * version form its optional map.
 */
package com.meituan.met.mercury.load.report;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * One loader event of a bundle, logged to Babel under the event's name with its value.
 */
public class BabelReportTask extends AbstractDDReportTask {
    private final String name;
    private final String version;
    private final float value;
    private final Map<String, String> customInfo;

    public BabelReportTask(String business, String name, String version, String event, Float value,
                           Map<String, String> customInfo) {
        this.business = business;
        this.name = name;
        this.version = version;
        this.tag = event;
        // Unboxes the Float here, so a null value throws NullPointerException in the constructor
        // rather than at run.
        this.value = value;
        this.customInfo = customInfo;
    }

    @Override
    public void run() {
        Map<String, Object> optional = new HashMap<>();
        if (customInfo != null) {
            optional.putAll(customInfo);
        }
        // Put after the custom info, so keys named business, name or version in it are overwritten
        // by the task's own values.
        optional.put("business", business);
        optional.put("name", name);
        optional.put("version", version);
        Babel.log(new Log.Builder(null).tag(tag).value(value).optional(optional).build());
    }
}
