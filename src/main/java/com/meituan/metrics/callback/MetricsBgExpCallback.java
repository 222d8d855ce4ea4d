/*
 * Supplies the background-exception reporter with an on/off switch, a sample rate and a threshold,
 * read from a remote JSON config. Every enable() call re-reads the cached config and registers a
 * change listener that only logs. Outside the main process, enable() returns false whatever the
 * config says.
 */
package com.meituan.metrics.callback;

import android.text.TextUtils;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.metricx.helpers.ContextProvider;
import com.meituan.android.common.metricx.utils.XLog;
import com.meituan.metrics.BgExceptionReporter;
import com.sankuai.common.utils.ProcessUtils;

import org.json.JSONObject;

public class MetricsBgExpCallback implements BgExceptionReporter.Callback {

    private static final String HORN_KEY = "metrics_bg_exception";

    private boolean enabled;
    private int sampleRate;
    private int thresholdValue;

    private void loadConfig() {
        try {
            // The cached config is read before the listener is registered, so a change arriving
            // later only shows up in the log until the next enable() call.
            String config = Horn.accessCache(HORN_KEY);

            Horn.register(HORN_KEY, new HornCallback() {
                @Override
                public void onChanged(boolean b, String s) {
                    XLog.logDebugFormat("Metrics.BgExp", "enable: %b config: %s", enabled, s);
                }
            });

            // With an empty cached config, the values from the last successful parse remain.
            if (TextUtils.isEmpty(config)) return;

            JSONObject json = new JSONObject(config);

            enabled = json.optBoolean("enable", false);
            sampleRate = json.optInt("sample", 0);
            thresholdValue = json.optInt("threshold", 0);
            XLog.logDebugFormat("Metrics.BgExp", "init horn: %s", config);
        } catch (Throwable e) {
            // enable to false
            enabled = false;
        }
    }

    @Override
    public boolean enable() {
        // The config is reloaded first, so the main-process check still refreshes sample and
        // threshold.
        loadConfig();
        if (!ProcessUtils.isMainProcess(ContextProvider.getInstance().getContext())) {
            XLog.logDebug("Metrics.BgExp", "not main process, return");
            return  false;
        }
        return enabled;
    }

    @Override
    public int getSample() {
        return sampleRate;
    }

    @Override
    public int threshold() {
        return thresholdValue;
    }
}
