/*
 * Carries one queued signal. The constructor stores the caller's inputs and stamps a millisecond
 * timestamp taken at enqueue time. processQueue later rewrites pathFlags and the content defaults,
 * and resolveSignalMeta fills paths and level. As a result, toJson2, called by the Debug and Logan
 * reporters, shows the final routing.
 */
package com.dianping.toscollection;

import com.google.gson.Gson;

import java.util.Map;

public class TosSignal {
    String category;
    String key;
    int logLevel;

    TosSignalContent content;
    int pathFlags;
    String reportChannel;
    Map<String, Object> optionalData;

    String extra;
    String[] paths;
    String timestamp;
    String platform;
    String level;

    TosSignal(
            int logLevel,
            TosSignalContent content,
            String category,
            String key,
            String reportChannel,
            Map<String, Object> optionalData,
            int pathFlags
    ) {
        this.category = category;
        this.key = key;
        this.logLevel = logLevel;
        this.content = content;
        this.pathFlags = pathFlags;
        this.reportChannel = reportChannel;
        this.optionalData = optionalData;

        this.extra = "";
        this.platform = "android";
        this.timestamp = String.valueOf(System.currentTimeMillis());

    }

    public String toJson2() {
        Gson gson = new Gson();
        return gson.toJson(this);

    }

}
