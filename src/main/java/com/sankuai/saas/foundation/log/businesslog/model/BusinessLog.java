/*
 * Holds one business log record as public fields with Gson names, filled through chained setters
 * that each return this. addExtra keeps extra as a JSON object string and merges new keys into it,
 * and toQueryMap flattens the record into a name-to-value map by reflection. Sending goes through
 * a CodeLogService that attach must set before report or reportImmediately is called; TAG and
 * service carry @Expose, which is what keeps them out of the query map.
 */
package com.sankuai.saas.foundation.log.businesslog.model;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.log.IBusinessLog;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@Keep
public class BusinessLog implements Serializable, IBusinessLog {

    @Expose(deserialize = false, serialize = false)
    private static final String TAG = "BusinessLog";

    @SerializedName("trace_id")
    public String traceId;

    /**
     * Defaults to 4 unless setClientType changes it, so client_type is always present in the query
     * map.
     */
    @SerializedName("client_type")
    public int clientType = 4;

    public String scene;

    public String event;

    public String module;

    public String value;

    @SerializedName("report_value_pointer")
    public String reportValuePointer;

    public String extra;

    public String error;


    @Expose(deserialize = false, serialize = false)
    public CodeLogService service;

    /**
     * Returns extra parsed as a JSON object, or a new empty object when extra is null, parses to
     * null or fails to parse; a parse failure is logged and the old text is not kept.
     */
    private JSONObject getJSONObject() {
        JSONObject jsonObject = new JSONObject();
        if (extra == null) {
            return jsonObject;
        }
        try {
            JSONObject parsed = JSON.parseObject(extra);
            if (parsed != null) {
                jsonObject = parsed;
            }
        } catch (Exception e) {
            SaLogger.errorWithThrowable(TAG, "getJSONObject  error", e);
        }
        return jsonObject;
    }

    @Override
    public IBusinessLog addExtra(String name, Object value) {
        // Example: extra {"a":1} with addExtra("b", 2) becomes {"a":1,"b":2}; if extra was not
        // valid JSON the result is just {"b":2}. A repeated name overwrites the earlier value.
        JSONObject jsonObject = getJSONObject();
        jsonObject.put(name, value);
        extra = jsonObject.toJSONString();
        return this;
    }

    /**
     * Fields annotated with @Expose are left out of the query map.
     */
    public Map<String, Object> toQueryMap() {
        Map<String, Object> map = new HashMap<>();
        // getDeclaredFields reads only fields declared by the runtime class, static ones included,
        // so TAG is skipped only because of its @Expose mark.
        for (Field f : getClass().getDeclaredFields()) {
            if (f.isAnnotationPresent(Expose.class)) {
                continue;
            }
            String key = f.getName();
            // The Gson name replaces the Java name, so traceId is sent as trace_id and clientType
            // as client_type.
            if (f.isAnnotationPresent(SerializedName.class)) {
                key = f.getAnnotation(SerializedName.class).value();
            }
            f.setAccessible(true);
            Object value = null;
            try {
                // Unset fields stay in the map with a null value, and a field that cannot be read
                // is logged and also stored as null.
                value = f.get(this);
            } catch (IllegalAccessException e) {
                SaLogger.errorWithThrowable(TAG, "toQueryMap map error", e);

            }

            map.put(key, value);

        }
        return map;
    }

    public void attach(CodeLogService service) {
        this.service = service;
    }

    /**
     * Hands the record to the attached service; reportImmediately differs only in which service
     * method it calls.
     */
    @Override
    public IBusinessLog report() {
        service.reportBusinessLog(this);
        return this;
    }

    @Override
    public IBusinessLog reportImmediately() {
        service.reportBusinessLogImmediately(this);
        return this;
    }

    @Override
    public IBusinessLog setClientType(int clientType) {
        this.clientType = clientType;
        return this;
    }

    @Override
    public IBusinessLog setError(String error) {
        this.error = error;
        return this;
    }

    @Override
    public IBusinessLog setEvent(String event) {
        this.event = event;
        return this;
    }

    @Override
    public IBusinessLog setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    @Override
    public IBusinessLog setModule(String module) {
        this.module = module;
        return this;
    }

    @Override
    public IBusinessLog setReportValuePointer(String pointer) {
        this.reportValuePointer = pointer;
        return this;
    }

    @Override
    public IBusinessLog setScene(String scene) {
        this.scene = scene;
        return this;
    }

    @Override
    public IBusinessLog setTraceId(String traceId) {
        this.traceId = traceId;
        return this;
    }

    @Override
    public IBusinessLog setValue(String loadTime) {
        this.value = loadTime;
        return this;
    }
}
