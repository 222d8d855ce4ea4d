/*
 * Holds one process-wide Gson, built lazily from a shared GsonBuilder that callers can extend with
 * type adapters; long values are serialized as JSON strings.
 */
package com.meituan.android.mrn.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;

import java.lang.reflect.Type;

public class GsonProvider {

    private static GsonProvider instance;

    private final GsonBuilder gsonBuilder;
    private Gson gson;

    private GsonProvider() {
        gsonBuilder = new GsonBuilder();
    }

    public static synchronized GsonProvider getInstance() {
        if (instance == null) {
            instance = new GsonProvider();
        }
        return instance;
    }

    public Gson getGson() {
        if (gson == null) {
            buildGson();
        }
        return gson;
    }

    /**
     * An adapter added after the Gson exists takes effect only once buildGson is called again,
     * because getGson returns the cached instance.
     */
    public void registerTypeAdapter(Type type, Object typeAdapter) {
        gsonBuilder.registerTypeAdapter(type, typeAdapter);
    }

    public void buildGson() {
        gson = gsonBuilder.setLongSerializationPolicy(LongSerializationPolicy.STRING).create();
    }
}
