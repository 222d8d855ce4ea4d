/*
 * Combines an Ocean part and a Raptor part into one JSON object, storing each part's JSON as a
 * string, or an empty string when that part is null.
 */
package com.sankuai.meituan.mapsdk.mapcore.report;

import org.json.JSONObject;

public class InfoReport {
    public InfoReportOcean ocean;
    public InfoReportRaptor raptor;

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("ocean", ocean == null ? "" : ocean.toJson());
            json.put("raptor", raptor == null ? "" : raptor.toJson());
        } catch (Exception e) {
            e.printStackTrace();
            // Failure here yields null, not an empty string.
            return null;
        }
        return json.toString();
    }
}
