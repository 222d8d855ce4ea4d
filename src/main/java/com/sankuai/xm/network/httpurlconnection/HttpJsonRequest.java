/*
 * Request whose body is a JSON object built lazily from its parameters. getJsonBody builds the
 * object on first use and caches it, and getBody and getValue read from that cache. Parameters
 * added after the first build are therefore not reflected unless setJsonBody replaces the cached
 * object. The setters return this so calls can be chained.
 */
package com.sankuai.xm.network.httpurlconnection;

import com.sankuai.xm.network.Request;
import com.sankuai.xm.network.httpurlconnection.retry.RetryStrategy;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpJsonRequest extends Request {
    private JSONObject jsonBody;
    protected Map<String, Object> params;

    public HttpJsonRequest(String uri) {
        this.jsonBody = null;
        this.params = null;
        setUrl(uri);
    }

    @Override
    public String getBody() {
        // Returns "" when no body can be built or when building it throws.
        String bodyContent = "";

        try {
            JSONObject body = this.getJsonBody();
            if (body != null) {
                bodyContent = body.toString();
            }
        } catch (Exception e) {
        }

        return bodyContent;
    }

    public Object getValue(String key) {
        Object object = null;

        try {
            if (this.getJsonBody() != null) {
                // JSONObject.get throws for a missing key. That exception is caught, so the method
                // returns null both for an absent key and when there is no body.
                object = this.getJsonBody().get(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    protected JSONObject buildJsonBody() throws JSONException {
        JSONObject requestJsonBody = null;
        // A map given to setParams takes precedence. The inherited parameter map is used only when
        // that map is null, and an empty inherited map yields no body.
        if (this.params != null) {
            requestJsonBody = new JSONObject(this.params);
        } else if (this.getParamMap() != null && !this.getParamMap().isEmpty()) {
            requestJsonBody = new JSONObject(this.getParamMap());
        }

        return requestJsonBody;
    }

    public HttpJsonRequest addParam(String key, String value) {
        this.putParam(key, value);
        return this;
    }

    public JSONObject getJsonBody() throws JSONException {
        if(this.jsonBody == null) {
            // Built once; later calls return the same object until setJsonBody replaces it.
            this.jsonBody = this.buildJsonBody();
        }

        return this.jsonBody;
    }

    public RetryStrategy getRetryStrategy() {
        return super.getRetry();
    }

    public HttpJsonRequest removeParam(String key) {
        this.getParamMap().remove(key);
        return this;
    }

    public HttpJsonRequest setCallback(HttpCallback callback) {
        this.setHttpCallback(callback);
        return this;
    }

    public HttpJsonRequest setParams(Map<String, Object> params) {
        this.params = params;
        return this;
    }

    public HttpJsonRequest setJsonBody(JSONObject jsonBody) {
        this.jsonBody = jsonBody;
        return this;
    }

    public HttpJsonRequest setRetryStrategy(RetryStrategy strategy) {
        super.setRetry(strategy);
        return this;
    }
}
