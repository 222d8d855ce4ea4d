package com.meituan.passport.exception;

import com.google.gson.JsonObject;

/**
 * An error answer of the sign-in server: its code, message and type, and the data it carried
 * (for example the request code of a verification it asks for).
 */
public class ApiException extends Exception {
    public final int code;
    public final String type;
    public JsonObject data;

    public ApiException(String message, int code, String type) {
        super(message);
        this.code = code;
        this.type = type;
    }

    /** A string the server put in the error's data, or null. */
    public String getDataString(String key) {
        if (data == null || !data.has(key) || data.get(key).isJsonNull()) {
            return null;
        }
        return data.get(key).getAsString();
    }
}
