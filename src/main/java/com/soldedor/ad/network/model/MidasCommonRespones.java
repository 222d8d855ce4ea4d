/*
 * Concrete MidasResponse that keeps payload and json in its own fields, while data stays in the
 * base class; all three start null.
 */
package com.soldedor.ad.network.model;

import org.json.JSONObject;

public class MidasCommonRespones extends MidasResponse {

    private Object payload;
    private JSONObject json;

    @Override
    public Object getPayload() {
        return payload;
    }

    @Override
    public JSONObject getJson() {
        return json;
    }

    @Override
    public void setPayload(Object payload) {
        this.payload = payload;
    }

    @Override
    public void setJson(JSONObject json) {
        this.json = json;
    }

}
