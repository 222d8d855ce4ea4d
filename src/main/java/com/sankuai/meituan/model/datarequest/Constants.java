package com.sankuai.meituan.model.datarequest;

import com.google.gson.Gson;

/**
 * Shared values of the data requests.
 */
public final class Constants {

    /** Plain Gson that the custom deserializers hand the remaining fields to. */
    public static final Gson gson = new Gson();

    private Constants() {
    }
}
