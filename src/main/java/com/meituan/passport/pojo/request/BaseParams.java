package com.meituan.passport.pojo.request;

import java.util.HashMap;
import java.util.Map;

/**
 * A request's values: checked before sending (isValid), then collected into the form fields
 * the server reads (getRequestParams).
 */
public abstract class BaseParams {

    private final Map<String, Object> extras = new HashMap<>();
    private String source;

    /** The form check; nothing is sent when it fails. */
    public abstract boolean isValid();

    /** Fills in what is worked out from the values just before sending. */
    public void prepare() {
    }

    /** The form fields of the request. */
    public Map<String, Object> getRequestParams() {
        return new HashMap<>();
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }

    public void addExtra(String key, Object value) {
        extras.put(key, value);
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
