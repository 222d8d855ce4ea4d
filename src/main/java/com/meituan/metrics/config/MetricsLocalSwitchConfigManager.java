/*
 * Answers whether the cpu, memory or fps sampler may run on a page, from a private
 * SharedPreferences file. A sampler is on unless its global key, or its per-page key (the key, "_"
 * and the page name), is stored as false. Until Metrics has a context, every switch reads as on.
 */
package com.meituan.metrics.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.metrics.Metrics;

/**
 * The device's own switches for the samplers (on unless switched off here), beside the remote
 * config: a page is sampled only where both allow it.
 */
public final class MetricsLocalSwitchConfigManager {

    private static final String PREFS = "metrics_local_switch";
    private static final String KEY_CPU = "cpu";
    private static final String KEY_MEMORY = "memory";
    private static final String KEY_FPS = "fps";
    private static final MetricsLocalSwitchConfigManager INSTANCE = new MetricsLocalSwitchConfigManager();

    private MetricsLocalSwitchConfigManager() {
    }

    public static MetricsLocalSwitchConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean isCpuEnabled(String pageName) {
        return isSwitchOn(KEY_CPU, pageName);
    }

    public boolean isMemorySwitchOn(String pageName) {
        return isSwitchOn(KEY_MEMORY, pageName);
    }

    public boolean isFpsEnabled(String pageName) {
        return isSwitchOn(KEY_FPS, pageName);
    }

    private boolean isSwitchOn(String key, String pageName) {
        Context context = Metrics.getInstance().getContext();
        if (context == null) {
            return true;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // For "fps" on page "Home", both "fps" and "fps_Home" must be unset or true; either stored
        // as false switches the page off.
        return prefs.getBoolean(key, true) && prefs.getBoolean(key + "_" + pageName, true);
    }
}
