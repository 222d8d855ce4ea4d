/*
 * Base response that stores data itself and leaves payload and json storage to subclasses such as
 * MidasCommonRespones.
 */
package com.soldedor.ad.network.model;

import org.json.JSONObject;

public abstract class MidasResponse {

    private Object data;

    public Object getData() {
        return data;
    }

    public abstract Object getPayload();

    public abstract JSONObject getJson();

    public void setData(Object data) {
        this.data = data;
    }

    public abstract void setPayload(Object payload);

    public abstract void setJson(JSONObject json);
}
