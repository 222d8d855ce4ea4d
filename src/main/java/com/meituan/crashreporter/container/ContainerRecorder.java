package com.meituan.crashreporter.container;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Record of one container (kept under its sp name), added to crash reports.
 */
public class ContainerRecorder {

    private final String name;
    private final long createTime = System.currentTimeMillis();

    ContainerRecorder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The container's name and when its record began.
     */
    public JSONObject getInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("name", name);
            info.put("createTime", createTime);
        } catch (JSONException e) {
            // the fields put so far are kept
        }
        return info;
    }
}
