/*
 * A MidasResponse that carries an arbitrary payload object set by the caller.
 */
package com.soldedor.ad.network;

import com.soldedor.ad.network.model.MidasResponse;

import org.json.JSONObject;

public class MidasMapiResponse extends MidasResponse {
    private Object body;
    private String message;
    private JSONObject json;

    @Override
    public Object getPayload() {
        return body;
    }

    @Override
    public JSONObject getJson() {
        return json;
    }

    @Override
    public void setJson(JSONObject json) {

    }

    @Override
    public void setPayload(Object payload) {
        // Stores the payload that getPayload later returns.
        body = payload;
    }

    @Override
    public String getData() {
        return message;
    }
}
