// Stand-in for the locating SDK's shared Gson instance.
package com.meituan.android.common.locate.util;

import com.google.gson.Gson;

public final class GsonHolder {
    private static final Gson GSON = new Gson();

    private GsonHolder() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
