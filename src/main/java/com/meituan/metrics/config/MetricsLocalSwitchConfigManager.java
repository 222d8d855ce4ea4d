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
    private static final MetricsLocalSwitchConfigManager INSTANCE = new MetricsLocalSwitchConfigManager();

    private MetricsLocalSwitchConfigManager() {
    }

    public static MetricsLocalSwitchConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean isCpuEnabled(String pageName) {
        Context context = Metrics.getInstance().getContext();
        if (context == null) {
            return true;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_CPU, true) && prefs.getBoolean(KEY_CPU + "_" + pageName, true);
    }
}
