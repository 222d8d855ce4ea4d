/*
 * Shares one lazily built Gson, configured with serializeNulls, for JSON conversion. getGson
 * creates it with double-checked locking, and the volatile field lets other threads see the fully
 * built instance.
 */
package com.sankuai.erp.core.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 提供JSON和对象之间的转换
 */
public class GsonUtil {

    private static volatile Gson cachedGson;

    /**
     * 转化JSON为对象
     *
     * @param json  JSON字符串
     * @param clazz 转化的对象
     * @param <T>   返回的类型
     * @return 解析失败时返回null
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        Gson gson = getGson();
        if (gson == null) {
            return null;
        }
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        Gson gson = getGson();
        if (gson == null) {
            return null;
        }
        // getParameterized builds List<clazz> at runtime, so elements come back as clazz instances
        // rather than generic maps.
        Type type = TypeToken.getParameterized(List.class, clazz).getType();
        return gson.fromJson(json, type);
    }

    /**
     * 转化对象为JSON字符串
     *
     * @param object 待转化对象
     */
    public static String toJson(Object object) {
        Gson gson = getGson();
        if (gson == null) {
            return null;
        }
        return gson.toJson(object);
    }

    /**
     * 创建默认的GSON
     */
    public static Gson getGson() {
        if (cachedGson == null) {
            synchronized (GsonUtil.class) {
                if (cachedGson == null) {
                    // serializeNulls makes toJson write null fields as explicit nulls instead of
                    // dropping them.
                    cachedGson = new GsonBuilder().serializeNulls().create();
                }
            }
        }
        return cachedGson;
    }
}
