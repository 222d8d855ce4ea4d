/*
 * Holds string tags and float metric values for a Raptor report and serializes both maps as nested
 * JSON objects.
 */
package com.sankuai.meituan.mapsdk.mapcore.report;

import java.util.Map;

import org.json.JSONObject;

public class InfoReportRaptor {

    public Map<String, String> tags;
    public Map<String, Float> values;

    public InfoReportRaptor(Map<String, String> tags, Map<String, Float> values) {
        this.tags = tags;
        this.values = values;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // Putting null removes the key, so a null map leaves out the "tags" or "values" field
            // entirely rather than writing an empty object; any failure returns an empty string.
            json.put("tags", tags == null ? null : new JSONObject(tags));
            json.put("values", values == null ? null : new JSONObject(values));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return json.toString();
    }
}
