package com.meituan.android.common.statistics.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * One analytics event as a channel writes it: its kind, level, ids, labels and business values.
 */
public class EventInfo {
    public EventName nm;
    public EventLevel level;
    public String val_bid;
    public String val_cid;
    public String val_act;
    public Map<String, Object> val_lab;
    public BusinessInfo val_val;
    public String element_id;
    public String index;
    public String event_type;
    public int isAuto;

    /**
     * The event's set fields under their own names, its labels as a JSON object.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("nm", nm == null ? null : nm.name());
            json.putOpt("level", level == null ? null : level.name());
            json.putOpt("val_bid", val_bid);
            json.putOpt("val_cid", val_cid);
            json.putOpt("val_act", val_act);
            json.putOpt("val_lab", val_lab == null ? null : new JSONObject(val_lab));
            json.putOpt("element_id", element_id);
            json.putOpt("index", index);
            json.putOpt("event_type", event_type);
            json.put("isAuto", isAuto);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
