// Stand-in for the Honeywell scanner SDK's JSON-RPC helper: builds the scanner service's requests and
// checks its answers.
package com.honeywell.aidc;

import com.honeywell.Message;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class DcsJsonRpcHelper {
    private static final AtomicInteger ids = new AtomicInteger();

    private DcsJsonRpcHelper() {
    }

    public static Message createRequest(String method) {
        return createRequest(method, Collections.<String, Object>emptyMap());
    }

    public static Message createRequest(String method, Map<String, Object> params) {
        try {
            JSONObject request = new JSONObject();
            request.put("jsonrpc", "2.0");
            request.put("method", method);
            request.put("params", new JSONObject(params));
            request.put("id", ids.incrementAndGet());
            return new Message(request.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Throws when the service answered an error (or nothing readable). */
    public static void checkResponse(Message message) {
        try {
            JSONObject response = new JSONObject(message.json);
            JSONObject error = response.optJSONObject("error");
            if (error != null) {
                throw new RuntimeException("Scanner service error " + error.optInt("code") + ": "
                        + error.optString("message"));
            }
        } catch (JSONException e) {
            throw new RuntimeException("An error occurred while communicating with the scanner service.", e);
        }
    }
}
