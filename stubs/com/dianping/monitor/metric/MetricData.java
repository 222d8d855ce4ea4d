// Stand-in for the monitoring SDK's metric record: tags and values as JSON.
package com.dianping.monitor.metric;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetricData {
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public MetricData put(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                // keys are never null here
            }
        }
        return json;
    }
}
