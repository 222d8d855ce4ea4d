package com.sankuai.meituan.mapsdk.mapcore.report;

import java.util.Map;

import org.json.JSONObject;

/**
 * The ocean (MGE event) part of an InfoReport: the event's bid and its lab values, written as
 * InfoReportRaptor and InfoReportLogan write theirs.
 */
public class InfoReportOcean {
    public String bid;
    public Map<String, Object> lab;

    public InfoReportOcean(String bid, Map<String, Object> lab) {
        this.bid = bid;
        this.lab = lab;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("bid", bid);
            json.put("lab", lab == null ? null : new JSONObject(lab));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return json.toString();
    }
}
