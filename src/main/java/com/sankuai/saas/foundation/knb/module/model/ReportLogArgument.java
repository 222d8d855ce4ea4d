/*
 * Parses a bridge argument into code log fields by re-serializing the org.json object and parsing
 * it again with fastjson. scene is never read from the input and stays FE.
 */
package com.sankuai.saas.foundation.knb.module.model;

import androidx.annotation.Nullable;

import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.common.util.parser.JsonParser;

import java.util.Map;

import org.json.JSONObject;

public class ReportLogArgument {
    public String scene = "FE";
    public String module;
    public String event;
    public int type;
    public Map<String, Object> extra;

    @Nullable
    public static ReportLogArgument parse(JSONObject object) {
        // Null or empty input returns null without parsing.
        if (object != null && object.length() != 0) {
            com.alibaba.fastjson.JSONObject jsonObject = JsonParser.parseJsonObject(object.toString());
            if (null == jsonObject) {
                return null;
            } else {
                ReportLogArgument argument = new ReportLogArgument();
                argument.module = jsonObject.getString("module");
                argument.event = jsonObject.getString("event");
                // fe_event is the default used when event is empty.
                argument.event = StringUtils.getOrDefaultIfEmpty(argument.event, "fe_event");
                // A missing type reads as 0.
                argument.type = jsonObject.getIntValue("type");
                // extra stays null when the key is absent.
                argument.extra = jsonObject.getJSONObject("extra");
                return argument;
            }
        } else {
            return null;
        }
    }
}
