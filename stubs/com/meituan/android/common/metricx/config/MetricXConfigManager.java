// Stand-in for the metrics SDK's remote config client, whose config server is not here: the config
// is the JSON of the setting metricx.config, if set; each listener registered is told it at once.
package com.meituan.android.common.metricx.config;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

public final class MetricXConfigManager {
    private static final MetricXConfigManager INSTANCE = new MetricXConfigManager();

    public interface ConfigChangedListener {
        void onConfigChanged(@NonNull MetricXConfigBean bean);
    }

    private MetricXConfigManager() {
    }

    public static MetricXConfigManager getInstance() {
        return INSTANCE;
    }

    public void register(ConfigChangedListener listener) {
        String json = System.getProperty("metricx.config");
        if (listener != null && json != null) {
            MetricXConfigBean bean = new Gson().fromJson(json, MetricXConfigBean.class);
            if (bean.traffic_over_1G_config == null) {
                bean.traffic_over_1G_config = new java.util.HashMap<>();
            }
            listener.onConfigChanged(bean);
        }
    }
}
