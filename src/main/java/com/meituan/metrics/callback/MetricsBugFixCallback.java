/*
 * Supplies a bug-fix monitor with remote settings and decides whether JIT should be disabled in
 * this process. enable() reloads the JSON config and returns its flag. shouldDisableJit uses the
 * fields from the last load, checking in order the feature flag, process name, pointer width and
 * device UUID whitelist; the first failing check logs and returns false.
 */
package com.meituan.metrics.callback;

import android.app.Application;
import android.text.TextUtils;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.metricx.utils.XLog;
import com.meituan.metrics.MetricsRuntime;
import com.meituan.miscmonitor.callback.BugFixCallback;
import com.meituan.uuid.GetUUID;
import com.sankuai.common.utils.ProcessUtils;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetricsBugFixCallback extends BugFixCallback {
    private static final String TAG = "Metrics.Fix";
    private static final String HORN_KEY = "metrics_bugfix";

    private boolean enabled;

    private boolean disableJit;
    private String jitProcess;
    private boolean jit64;
    private boolean jit32;
    private HashSet<String> whitelist = new HashSet<>();

    @Override
    public boolean enable() {
        loadConfig();
        return enabled;
    }

    @Override
    public boolean isForeground() {
        return MetricsRuntime.getInstance().getRuntimeCallback().isForeground();
    }

    /**
     * Returns true only when every configured check passes. An empty process name or an empty
     * whitelist means that check is skipped.
     */
    @Override
    public boolean shouldDisableJit() {
        if (!disableJit) {
            XLog.logInfo(TAG, "not enable disable jit task");
            return false;
        }

        // 检查进程名配置
        String process = jitProcess;
        if (process != null && !TextUtils.isEmpty(process)) {
            String curProcess = ProcessUtils.getCurrentProcessName();
            if (curProcess != null) {
                String lowerCurProcess = curProcess.toLowerCase();
                process = process.toLowerCase();
                // The match is a case-insensitive substring test in either direction. A configured
                // "com.app:push" matches current process "com.app" because the configured name
                // contains it.
                if (!process.contains(lowerCurProcess) && !lowerCurProcess.contains(process)) {
                    XLog.logInfo(TAG, "curProcess: " + curProcess + ", expected process: " + jitProcess);
                    return false;
                }
            }
        }

        // 检查位数配置
        boolean is64Bit = ProcessUtils.is64Bit();
        // jit_32 limits the fix to 32-bit processes and jit_64 to 64-bit ones. With both true, no
        // process passes.
        if (is64Bit) {
            if (jit32) {
                XLog.logInfo(TAG, "expected 32 bit process, but not");
                return false;
            }
        } else {
            if (jit64) {
                XLog.logInfo(TAG, "expected 64 bit process, but not");
                return false;
            }
        }

        // 检查白名单
        if (!whitelist.isEmpty()) {
            Application app = MetricsRuntime.getInstance().getApplication();
            if (app != null) {
                String uuid = GetUUID.getInstance().getUUID(app);
                if (!whitelist.contains(uuid)
                ) {
                    XLog.logInfo(TAG, "uuid not hit");
                    return false;
                }
            } else {
                XLog.logInfo(TAG, "uuid not hit");
                return false;
            }
        }
        return true;
    }

    public void loadConfig() {
        String config = Horn.accessCache(HORN_KEY);

        Horn.register(HORN_KEY, new HornCallback() {
            @Override
            public void onChanged(boolean b, String s) {
                XLog.logDebug(TAG, s);
            }
        });

        // The literal string "null" is treated like a missing config, and all fields keep their
        // previous values.
        if ("null".equals(config) || TextUtils.isEmpty(config)) {
            XLog.logInfo(TAG, "empty horn config, return");
            return;
        }

        try {
            JSONObject json = new JSONObject(config);
            enabled = json.optBoolean("enable", false);
            jitProcess = json.optString("jit_process", "");
            jit32 = json.optBoolean("jit_32", false);
            jit64 = json.optBoolean("jit_64", false);
            disableJit = json.optBoolean("disable_jit", false);
            whitelist.clear();
            JSONArray array = json.optJSONArray("whitelist");
            if (array != null && array.length() != 0) {
                for (int i = 0; i < array.length(); i++) {
                    // The set is cleared above, so only entries from this load remain.
                    whitelist.add(array.getString(i));
                }
            }
        } catch (Throwable e) {
            // enable to false
            enabled = false;
            XLog.logErrorWithThrowable(TAG, "initHorn", e);
        }
    }
}
