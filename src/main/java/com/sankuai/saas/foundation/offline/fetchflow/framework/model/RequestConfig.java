package com.sankuai.saas.foundation.offline.fetchflow.framework.model;

import java.util.Map;

/**
 * The request a fetch flow rule sends when one of its triggers fires: url, method, headers and
 * params.
 */
public class RequestConfig {

    private String url;

    private String method;

    private Map<String, String> headers;

    private Map<String, Object> params;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
