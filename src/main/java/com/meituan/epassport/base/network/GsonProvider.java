/*
 * Enum singleton holding one default-configured Gson, which ConvertFactory's converter uses.
 */
package com.meituan.epassport.base.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public enum GsonProvider {

    INSTANCE;

    private Gson gson;

    GsonProvider() {
        this.gson = new GsonBuilder().create();
    }

    public Gson getGson() {
        return gson;
    }
}
