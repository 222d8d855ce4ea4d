// Stand-in for the Honeywell scanner SDK's connection to the scanner service, a device. This host has no
// Honeywell scanner service, so every request is answered with an error.
package com.honeywell.aidc;

import android.content.Context;

import com.honeywell.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class AidcManager {
    private final Context context;

    public AidcManager(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Message sendRequest(Message request) {
        try {
            JSONObject error = new JSONObject();
            error.put("code", -32000);
            error.put("message", "no scanner service");
            JSONObject response = new JSONObject();
            response.put("jsonrpc", "2.0");
            response.put("error", error);
            response.put("id", new JSONObject(request.json).opt("id"));
            return new Message(response.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
