/*
 * Holds a name and message pair and renders it as a two-field JSON object.
 */
package com.sankuai.meituan.mapsdk.mapcore.report;

import org.json.JSONObject;

public class InfoReportLogan {
    public String name;
    public String msg;

    public InfoReportLogan(String name, String msg) {
        this.name = name;
        this.msg = msg;
    }

    /**
     * JSONObject.put removes the key for a null value, so a null name or msg leaves that field
     * out; any failure returns an empty string.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("msg", msg);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return json.toString();
    }
}
