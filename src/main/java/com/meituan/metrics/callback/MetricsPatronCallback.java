/*
 * Supplies the Patron memory monitor with remote settings. loadConfig must run first to fill the
 * fields; enable() does not call it. Only 32-bit processes, restricted to the main process when
 * mainProcessOnly is set, can return true from enable(). The config is registered together with
 * the device manufacturer as an extra parameter, which may let the remote service return
 * device-specific values.
 */
package com.meituan.metrics.callback;

import android.os.Build;
import android.text.TextUtils;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.metricx.utils.XLog;
import com.meituan.metrics.IRuntimeCallback;
import com.meituan.metrics.MetricsRuntime;
import com.meituan.miscmonitor.callback.PatronCallback;
import com.sankuai.common.utils.ProcessUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MetricsPatronCallback extends PatronCallback {
    private static final String TAG = "Metrics.Patron";
    private static final String HORN_KEY = "metrics_patron";

    private boolean enabled;
    private boolean autoShrink;
    private boolean mainProcessOnly;
    private float shrinkThreshold;
    private int shrinkStep;
    private int checkPeriod;
    private int lowerLimit;

    @Override
    public boolean enable() {
        // Unlike the IO and socket monitors, this one runs only in 32-bit processes.
        if (ProcessUtils.is64Bit()) {
            XLog.logInfo(TAG, "64 bit, return!");
            return false;
        }
        if (mainProcessOnly && !ProcessUtils.isMainProcess(MetricsRuntime.getInstance().getApplication())) {
            XLog.logInfo(TAG, "not main process, return!");
            return false;
        }
        return enabled;
    }

    @Override
    public boolean isAutoShrink() {
        return this.autoShrink;
    }

    @Override
    public boolean isForeground() {
        IRuntimeCallback callback = MetricsRuntime.getInstance().getRuntimeCallback();
        // Reports background when no runtime callback has been set.
        return callback == null ? false : callback.isForeground();
    }

    @Override
    public int getLowerLimit() {
        return lowerLimit;
    }

    @Override
    public boolean isMainProcessOnly() {
        return mainProcessOnly;
    }

    @Override
    public int getCheckPeriod() {
        return checkPeriod;
    }

    @Override
    public float getShrinkThreshold() {
        return shrinkThreshold;
    }

    @Override
    public int getShrinkStep() {
        return shrinkStep;
    }

    public void loadConfig() {
        String config = Horn.accessCache(HORN_KEY);

        // Extra parameter sent with the registration, keyed "manufacture".
        Map<String, Object> storage = new HashMap<>();
        String manufacturer = Build.MANUFACTURER;
        storage.put("manufacture", manufacturer);
        XLog.logDebug(TAG, "manufacture: " + manufacturer);

        Horn.register(HORN_KEY, new HornCallback() {
            @Override
            public void onChanged(boolean b, String s) {
                XLog.logDebug(TAG, "Config Changed: " + (s == null ? "" : s));
            }
        }, storage);

        // An empty or literal "null" config returns early and keeps all fields, so before any
        // successful load every value is zero or false.
        if ("null".equals(config) || TextUtils.isEmpty(config)) {
            XLog.logInfo(TAG, "Empty Config, Return!");
            return;
        }

        try {
            JSONObject json = new JSONObject(config);
            enabled = json.optBoolean("enable", false);

            autoShrink = json.optBoolean("auto", false);
            mainProcessOnly = json.optBoolean("main_process", true);
            // Missing keys give shrink_threshold 1.0, a shrink_step of 0, and a check_period of
            // Integer.MAX_VALUE.
            shrinkThreshold = (float) json.optDouble("shrink_threshold", 1.0);
            shrinkStep = json.optInt("shrink_step", 0);
            checkPeriod = json.optInt("check_period", Integer.MAX_VALUE);
            lowerLimit = json.optInt("lower_limit", 0);
        } catch (Throwable e) {
            XLog.logErrorWithThrowable(TAG, "initHorn", e);
        }
    }
}
