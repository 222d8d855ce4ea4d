/*
 * Parses a bridge argument into a metric key, a count and tags by re-serializing the org.json
 * object and parsing it again with fastjson.
 */
package com.sankuai.saas.foundation.knb.module.model;

import androidx.annotation.Nullable;

import com.sankuai.saas.common.util.parser.JsonParser;

import java.util.Map;

import org.json.JSONObject;

public class ReportCatArgument {
    @Nullable
    public String key;
    public int reportValue;
    @Nullable
    public Map<String, Object> tags;

    @Nullable
    public static ReportCatArgument parse(JSONObject object) {
        // Null or empty input returns null without parsing.
        if (object != null && object.length() != 0) {
            com.alibaba.fastjson.JSONObject jsonObject = JsonParser.parseJsonObject(object.toString());
            if (null == jsonObject) {
                return null;
            } else {
                ReportCatArgument argument = new ReportCatArgument();
                argument.key = jsonObject.getString("key");
                // fastjson reads a missing value as 0; max with 1 then lifts 0 or -3 to 1, while 5
                // stays 5.
                argument.reportValue = jsonObject.getIntValue("value");
                argument.reportValue = Math.max(argument.reportValue, 1);
                // tags is the whole object, so key and value are also sent as tags.
                argument.tags = jsonObject;
                return argument;
            }
        } else {
            return null;
        }
    }
}
