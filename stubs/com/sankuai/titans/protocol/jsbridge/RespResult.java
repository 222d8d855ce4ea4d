// Stand-in for the web container's bridge result: a status, an error code and message, and the values put for the page.
package com.sankuai.titans.protocol.jsbridge;

import org.json.JSONException;
import org.json.JSONObject;

public class RespResult<T> {

    private final String status;
    private final int errorCode;
    private final String errorMsg;
    private final JSONObject values;

    private RespResult(Builder<T> builder) {
        this.status = builder.status;
        this.errorCode = builder.errorCode;
        this.errorMsg = builder.errorMsg;
        this.values = builder.values;
    }

    public String getStatus() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * What the page receives: the values put, the status and, on failure, the error.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            for (java.util.Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                json.put(key, values.get(key));
            }
            json.put("status", status);
            if (!"success".equals(status)) {
                json.put("errorCode", errorCode);
                json.put("errorMsg", errorMsg);
            }
        } catch (JSONException ignored) {
            // Keys are non-null, so put cannot fail here.
        }
        return json;
    }

    public static class Builder<T> {

        private String status = "success";
        private int errorCode;
        private String errorMsg;
        private final JSONObject values = new JSONObject();

        public Builder<T> setStatus(String status) {
            this.status = status;
            return this;
        }

        public Builder<T> setError(int errorCode, String errorMsg) {
            this.status = "fail";
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
            return this;
        }

        public Builder<T> put(String key, Object value) {
            try {
                values.put(key, value);
            } catch (JSONException ignored) {
                // A null key is not put.
            }
            return this;
        }

        public RespResult<T> build() {
            return new RespResult<>(this);
        }
    }
}
