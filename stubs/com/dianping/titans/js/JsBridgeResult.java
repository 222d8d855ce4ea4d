// Stand-in for the web container's bridge result: the fields every result sent back to the page carries.
package com.dianping.titans.js;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridgeResult {

    public String errorMsg;

    public int errorCode;

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("errorCode", errorCode);
        if (errorMsg != null) {
            json.put("errorMsg", errorMsg);
        }
        return json;
    }
}
