/*
 * Wraps response data with a raw map of internal values, keyed by names such as TASK_ID and
 * INSTANCE_ID.
 */
package com.meituan.msi.bean;

import java.util.HashMap;
import java.util.Map;

public class ResponseWithInnerData<T> {
    public T data;
    //多个内部数据，如taskId等
    public Map innerData;

    public ResponseWithInnerData(T data, Map innerData) {
        this.data = data;
        this.innerData = innerData;
    }

    /**
     * Creates the map on first use, so objects built without one still accept entries; returns
     * this for chaining.
     */
    public ResponseWithInnerData putInnerData(String key, String value) {
        if (innerData == null) {
            innerData = new HashMap<>();
        }
        innerData.put(key, value);
        return this;
    }

    public ResponseWithInnerData() {
    }

    public static final String TASK_ID = "taskId";
    public static final String INSTANCE_ID = "instanceId";
}
