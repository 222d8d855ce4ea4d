// Stand-in for the Picasso JS engine bridge's JSON builder: chained puts into a JSONObject handed to the engine.
package com.dianping.jscore.model;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONBuilder {
    private final JSONObject jsonObject = new JSONObject();

    public JSONBuilder put(String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JSONObject toJSONObject() {
        return jsonObject;
    }
}
