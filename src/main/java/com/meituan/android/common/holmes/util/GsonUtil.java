/*
 * Builds a new Gson on each call that writes NaN and infinities, leaves HTML characters unescaped
 * and serialises complex map keys.
 */
package com.meituan.android.common.holmes.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtil {

    public static Gson createGson() {
        return new GsonBuilder().serializeSpecialFloatingPointValues().disableHtmlEscaping().enableComplexMapKeySerialization().create();
    }

}
