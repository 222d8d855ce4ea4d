/*
 * An eagerly built singleton that holds one Gson. getGson() and get() both return that same
 * instance, so every caller shares its configuration.
 */
package com.sankuai.meituan.model;

import com.google.gson.Gson;

/**
 * The model layer's one shared Gson.
 */
public class GsonProvider {

    private static final GsonProvider INSTANCE = new GsonProvider();

    private final Gson gson = new Gson();

    private GsonProvider() {
    }

    public static GsonProvider getInstance() {
        return INSTANCE;
    }

    public Gson getGson() {
        return gson;
    }

    public Gson get() {
        return gson;
    }
}
