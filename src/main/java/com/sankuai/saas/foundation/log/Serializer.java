/*
 * Builds one flat JSON object for a log entry. obtain() makes a fresh instance, chained setters
 * write fields into it, and toJsonObject() hands back that same object. Request and response
 * become JSON strings through a shared Gson. Steps and key values are merged as top-level keys,
 * and a throwable adds its message and root-cause stack trace.
 */
package com.sankuai.saas.foundation.log;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Throwables;
import com.google.gson.Gson;
import com.sankuai.saas.common.util.log.SaLogger;

import java.util.Map;

/**
 * 将日志数据序列化
 */
public class Serializer {

    /**
     * One copy is shared by every instance; Gson can serve concurrent callers.
     */
    private static Gson gson = new Gson();

    private JSONObject export;

    private Serializer() {
        export = new JSONObject();
    }

    /**
     * 入参数据，序列化为 JSON 字符串后写入
     */
    public Serializer setRequest(Object request) {
        if (request == null) {
            return this;
        }
        try {
            // If serialization throws, the error is only logged at debug level and log_request
            // stays unset, so a bad request never breaks the chain.
            String requestStr = gson.toJson(request);
            export.put("log_request", requestStr);
        } catch (Exception e) {
            SaLogger.debugWithThrowable("Serializer", "setRequest exception", e);
        }
        return this;
    }

    public Serializer setResponse(Object response) {
        if (response == null) {
            return this;
        }
        try {
            // Same handling as setRequest: a failure leaves log_response out.
            String responseStr = gson.toJson(response);
            export.put("log_response", responseStr);
        } catch (Exception e) {
            SaLogger.debugWithThrowable("Serializer", "setResponse exception", e);
        }
        return this;
    }

    public Serializer setSteps(Map<String, Long> steps) {
        if (steps == null) {
            return this;
        }
        // Each step name becomes its own top-level key, so a step named "event" replaces the value
        // from setEvent if it is set after it.
        for (Map.Entry<String, Long> entry: steps.entrySet()) {
            export.put(entry.getKey(), entry.getValue());
        }
        return this;
    }

    public Serializer setThrowable(Throwable throwable) {
        if (throwable != null) {

            // The message comes from the outer throwable but the stack trace from the deepest
            // cause; for A caused by B caused by C, this stores A's message and C's trace.
            export.put("throwable_message", throwable.getMessage());
            // 取异常链最底层的 cause
            Throwable next = throwable;
            Throwable innerThrowable = throwable.getCause();
            while (innerThrowable != null) {
                next = innerThrowable;
                innerThrowable = next.getCause();
            }

            // 用 '>>>"' 和 '"<<<' 标记包裹堆栈字符串
            export.put("stacktrace", ">>>\"" + Throwables.getStackTraceAsString(next) + "\"<<<");
        }
        return this;
    }

    public static Serializer obtain() {
        return new Serializer();
    }


    public Serializer setEvent(String event) {
        export.put("event", event);
        return this;
    }

    public Serializer setHash(String hash) {
        export.put("cat_log_hash", hash);
        return this;
    }

    public Serializer setModule(String module) {
        export.put("module", module);
        return this;
    }

    public Serializer setScene(String scene) {
        export.put("scene", scene);
        return this;
    }

    public Serializer setSession(ISession session) {
        if (session != null) {
            export.put("session_key", session.getSessionKey());
        }
        return this;
    }

    public Serializer setTitle(String title) {
        export.put("log", title);
        return this;
    }

    public Serializer setkValue(JSONObject kValues) {
        if (kValues == null) {
            return this;
        }

        // Merges all entries at top level and overwrites keys already set, so call order decides
        // which value wins.
        export.putAll(kValues);
        return this;
    }

    /**
     * Returns the live object, not a copy, so setters called afterwards still change what the
     * caller holds.
     */
    public JSONObject toJsonObject() {
        return export;
    }


}
