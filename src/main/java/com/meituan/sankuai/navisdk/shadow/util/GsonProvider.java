package com.meituan.sankuai.navisdk.shadow.util;

import com.google.gson.Gson;

/**
 * The one Gson instance the navigation shell and SDK share for logging and storing data.
 */
public final class GsonProvider {

    public static final Gson sGson = new Gson();

    private GsonProvider() {
    }
}
