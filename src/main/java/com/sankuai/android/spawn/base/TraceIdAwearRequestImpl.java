/*
 * Adds trace-id capture to a RequestBase. convert parses the response through the superclass, then
 * records the traceId found under the response's serverInfo object, and getTraceId returns that
 * value until the next convert that succeeds.
 */
package com.sankuai.android.spawn.base;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sankuai.model.RequestBase;

import java.io.IOException;

public abstract class TraceIdAwearRequestImpl<T> extends RequestBase<T> implements TraceIdAwearRequest {

    private String traceId;

    /**
     * Returns serverInfo.traceId as a string, or null in these cases: the element is not an
     * object, either key is missing, serverInfo is not an object, or traceId is not a primitive. A
     * null element also yields null because the exception is caught. For
     * {"serverInfo":{"traceId":"a1"}} it returns "a1", and a numeric traceId 42 comes back as
     * "42".
     */
    public static String parseTraceId(JsonElement jsonElement) {

        try {
            JsonObject serverInfo = jsonElement.getAsJsonObject();
            if (null != serverInfo && serverInfo.has("serverInfo")) {
                JsonElement serverInfoElem = serverInfo.get("serverInfo");
                if (serverInfoElem.isJsonObject()) {
                    JsonObject serverInfoJsonObject = serverInfoElem.getAsJsonObject();
                    if (null != serverInfoJsonObject && serverInfoJsonObject.has("traceId")) {
                        JsonElement traceIdEle = serverInfoJsonObject.get("traceId");
                        if (null != traceIdEle && traceIdEle.isJsonPrimitive()) {
                            return traceIdEle.getAsString();
                        }
                    }
                }
            }
        } catch (Throwable any) {
            // ignore any exception
        }
        return null;
    }

    @Override
    public T convert(JsonElement jsonElement) throws IOException {
        // The trace id is updated only after super.convert returns. If super.convert throws, the previous
        // traceId stays.
        T dataResult = super.convert(jsonElement);
        updateTraceId(jsonElement);
        return dataResult;
    }


    /**
     * The stored id is overwritten every time, so a response without a trace id clears the earlier
     * one to null.
     */
    public void updateTraceId(JsonElement jsonElement) {
        traceId = parseTraceId(jsonElement);
    }

    @Override
    public String getTraceId() {
        return traceId;
    }
}
