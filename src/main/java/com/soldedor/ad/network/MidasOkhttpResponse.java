/*
 * Adapts an OkHttp Response from MidasHttpClient.execute4 to the MidasResponse type, so
 * synchronous callers get the common result type.
 */
package com.soldedor.ad.network;

import com.soldedor.ad.network.model.MidasResponse;

import okhttp3.Response;

import org.json.JSONObject;

public class MidasOkhttpResponse extends MidasResponse {
    private Response response;

    public MidasOkhttpResponse(Response response) {
        super();
        // Keeps the response by reference; nothing is read from it at construction.
        this.response = response;
    }

    @Override
    public Object getPayload() {
        return null;
    }

    @Override
    public JSONObject getJson() {
        return null;
    }

    @Override
    public void setJson(JSONObject json) {

    }

    @Override
    public void setPayload(Object payload) {
    }

    @Override
    public String getData() {
        return null;
    }
}
