package com.meituan.msi.util;

import com.google.gson.Gson;

/**
 * Small helpers of the API portal: JSON text of a value, and the key of a permission set.
 */
public class Utils {
    private static final Gson GSON = new Gson();

    public static String toJsonString(Object value) {
        return value == null ? "" : GSON.toJson(value);
    }

    /**
     * The permissions in their given order, comma-separated.
     */
    public static String join(String[] values) {
        if (values == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(values[i]);
        }
        return builder.toString();
    }

    /**
     * A log line for a caught exception: where it happened, its type and message.
     */
    public static String getExceptionMessage(String where, Throwable e) {
        return where + ": " + (e == null ? "null" : e.getClass().getSimpleName() + " " + e.getMessage());
    }
}
