/*
 * Lazily creates one Gson with default settings and hands it out, so all callers share the same
 * instance for JSON conversion.
 */
package com.sankuai.titans;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonProvider {
    private final GsonBuilder gsonBuilder;
    private final Gson gson;
    private static GsonProvider instance;

    public static GsonProvider getInstance() {
        if (instance == null) {
            instance = new GsonProvider();
        }
        return instance;
    }

    private GsonProvider() {
        gsonBuilder = new GsonBuilder();
        gson = gsonBuilder.create();
    }

    public Gson getGson() {
        return gson;
    }

}
