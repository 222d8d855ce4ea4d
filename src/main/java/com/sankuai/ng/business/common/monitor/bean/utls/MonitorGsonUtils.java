/*
 * Shares one preconfigured Gson for monitoring payloads: null fields are written as JSON null,
 * maps with complex keys become arrays of key-value pairs, and characters such as < and & stay
 * unescaped. Any serialization failure is swallowed, so callers must read an empty result as
 * failure.
 */
package com.sankuai.ng.business.common.monitor.bean.utls;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class MonitorGsonUtils {
    /**
     * Gson obj
     */
    private static final Gson GSON = new GsonBuilder()
            .serializeNulls()
            .setLenient()
            .enableComplexMapKeySerialization()
            .disableHtmlEscaping()
            .create();

    private MonitorGsonUtils() {
    }

    /**
     * 序列化Java对象为json字符串
     *
     * @param obj 被序列化对象
     * @return Json字符串，失败时返回空串
     */
    public static String toJson(Object obj) {
        try {
            return GSON.toJson(obj);
        } catch (Exception e) {
            return "";
        }

    }
}
