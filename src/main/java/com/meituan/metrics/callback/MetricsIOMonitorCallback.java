/*
 * Supplies the native IO monitor with remote settings and loads its native libraries. loadConfig
 * must run for the fields to hold config values; enable() does not call it. enable() requires a
 * 64-bit process, and the main process when mainProcessOnly is set. Until loadConfig has run,
 * mainProcessOnly is false and enabled is false, so enable() returns false.
 */
package com.meituan.metrics.callback;

import android.text.TextUtils;

import com.dianping.networklog.Logan;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.metricx.utils.SoLoadUtils;
import com.meituan.metrics.MetricsRuntime;
import com.meituan.miscmonitor.callback.IOMonitorCallback;
import com.sankuai.common.utils.ProcessUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetricsIOMonitorCallback implements IOMonitorCallback {
    private static final String HORN_KEY = "metrics_io_monitor";

    private boolean enabled;
    private int javaTraceSample;
    private int nativeTraceSample;
    private int reportNum;
    private boolean needReportTrace;
    private boolean mainProcessOnly;
    private ArrayList<String> ignorePaths = new ArrayList<>();

    @Override
    public boolean enable() {
        if (!ProcessUtils.is64Bit()) {
            Logan.w("IOMonitorPlugin is not 64 bit, return!", 3);
            return false;
        }

        if (mainProcessOnly && !ProcessUtils.isMainProcess(MetricsRuntime.getInstance().getApplication())) {
            return false;
        }
        return enabled;
    }
    /**
     * Reads the cached JSON and registers a change listener that only logs. An empty or literal
     * "null" config leaves every field unchanged.
     */
    public void loadConfig() {
        String config = Horn.accessCache(HORN_KEY);

        Horn.register(HORN_KEY, new HornCallback() {
            @Override
            public void onChanged(boolean b, String s) {
                Logan.w("[MetricsIOMonitorCallback.initHorn] Config Changed: " + (s == null ? "" : s), 3);
            }
        });

        if ("null".equals(config) || TextUtils.isEmpty(config)) {
            Logan.w("[MetricsIOMonitorCallback.initHorn] Empty Config, Return!", 3);
            return;
        }

        JSONArray ignorePathArray = null;

        try {
            JSONObject json = new JSONObject(config);
            enabled = json.optBoolean("enable", false);
            // Defaults for missing keys: main process only, up to 2 reports, and no trace
            // sampling.
            mainProcessOnly = json.optBoolean("main_process", true);
            javaTraceSample = json.optInt("java_trace_sample", 0);
            nativeTraceSample = json.optInt("native_trace_sample", 0);
            reportNum = json.optInt("report_num", 2);
            ignorePathArray = json.optJSONArray("ignore_path");
            needReportTrace = json.optBoolean("need_report_trace", false);
        } catch (Throwable e) {
            Logan.w("[MetricsIOMonitorCallback.initHorn] " + e.getMessage(), 3);
        }

        // Ignore paths are appended to the existing list.
        if (ignorePathArray != null && ignorePathArray.length() > 0) {
            for (int i = 0; i < ignorePathArray.length(); ++i) {
                ignorePaths.add(ignorePathArray.optString(i));
            }
        }
    }


    @Override
    public boolean load(String soName) {
        // True only when the loader reports SUCCESS; any other load state counts as failure.
        return SoLoadUtils.loadLibrary(soName, null) == SoLoadUtils.LoadStat.SUCCESS;
    }

    @Override
    public boolean debug() {
        return false;
    }

    @Override
    public String[] getIgnorePaths() {
        // Returns a new array built from the list's current contents.
        return ignorePaths.toArray(new String[]{});
    }

    @Override
    public int getNativeTraceSample() {
        return this.nativeTraceSample;
    }

    @Override
    public int getJavaTraceSample() {
        return this.javaTraceSample;
    }

    @Override
    public boolean isMainProcessOnly() {
        return mainProcessOnly;
    }

    @Override
    public int getReportNum() {
        return reportNum;
    }

    @Override
    public boolean isNeedReportTrace() {
        return needReportTrace;
    }
}
