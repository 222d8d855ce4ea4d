package com.meituan.android.common.metricx;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Details of the app's preloads (e.g. the WebView engine's step-by-step start: its kernel, task
 * counts and strategy), kept by key for the reports that carry them; a later value replaces the
 * earlier one.
 */
public final class PreloadInjection {

    private static final Map<String, String> values = new ConcurrentHashMap<>();

    private PreloadInjection() {
    }

    public static void put(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}
