/*
 * Supplies the socket monitor with remote settings. loadConfig must run to fill the fields;
 * enable() does not call it. enable() requires a 64-bit process, and the main process when
 * mainProcessOnly is set, then returns the configured flag. Until a config loads, enabled is false
 * and mainProcessOnly is false.
 */
package com.meituan.metrics.callback;

import android.text.TextUtils;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.metricx.utils.XLog;
import com.meituan.metrics.MetricsRuntime;
import com.meituan.miscmonitor.callback.SockMonitorCallback;
import com.sankuai.common.utils.ProcessUtils;

import org.json.JSONObject;

public class MetricsSockMonitorCallback extends SockMonitorCallback {
    private static final String TAG = "Metrics.SockMonitor";
    private static final String HORN_KEY = "metrics_socket";

    private boolean enabled;
    private int sampleRate;
    private boolean mainProcessOnly;
    private int reportNum;

    @Override
    public boolean enable() {
        if (!ProcessUtils.is64Bit()) {
            XLog.logInfo(TAG, "not 64 bit, return!");
            return false;
        }
        if (mainProcessOnly && !ProcessUtils.isMainProcess(MetricsRuntime.getInstance().getApplication())) {
            XLog.logInfo(TAG, "not main process, return!");
            return false;
        }
        return enabled;
    }

    @Override
    public int getSample() {
        return this.sampleRate;
    }

    @Override
    public int getReportNum() {
        return reportNum;
    }

    /**
     * Reads the cached JSON and registers a change listener that only logs. An empty or literal
     * "null" config keeps every field unchanged.
     */
    public void loadConfig() {
        String config = Horn.accessCache(HORN_KEY);

        Horn.register(HORN_KEY, new HornCallback() {
            @Override
            public void onChanged(boolean b, String s) {
                XLog.logDebug(TAG, "Config Changed: " + (s == null ? "" : s));
            }
        });

        if ("null".equals(config) || TextUtils.isEmpty(config)) {
            XLog.logInfo(TAG, "Empty Config, Return!");
            return;
        }

        try {
            JSONObject json = new JSONObject(config);
            enabled = json.optBoolean("enable", false);
            sampleRate = json.optInt("sample", 0);
            // main_process defaults to true, while sample and report_num default to 0.
            mainProcessOnly = json.optBoolean("main_process", true);
            reportNum = json.optInt("report_num", 0);
        } catch (Throwable e) {
            XLog.logErrorWithThrowable(TAG, "initHorn", e);
        }
    }
}
