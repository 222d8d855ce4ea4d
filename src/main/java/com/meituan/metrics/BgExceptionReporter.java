/*
 * Singleton that decides at start whether to monitor background exceptions, and sends reports
 * through a delayed single-thread executor. setCallback must run first: it stores the Callback
 * that startMonitor, shouldReport and getThreshold read, and it creates the executor that report
 * schedules on. startMonitor needs a callback, Android R or newer, callback.enable() and a passing
 * sample draw before it starts BgExceptionManager; a failed draw deletes the StateManager state
 * file instead.
 */
package com.meituan.metrics;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;
import com.meituan.android.common.metricx.utils.XLog;
import com.meituan.metrics.common.BgExceptionManager;
import com.meituan.metrics.common.StateManager;
import com.sankuai.android.jarvis.Jarvis;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class BgExceptionReporter {
    private static final BgExceptionReporter INSTANCE = new BgExceptionReporter();
    private static final String TAG = "Metrics.BgExp";
    private static final String REPORT_TAG = "backgroud_termination_exception";

    private Callback callback;
    private ScheduledExecutorService executor;

    public void setCallback(Callback callback) {
        this.callback = callback;
        // Each call builds a fresh executor and replaces the field reference.
        executor = Jarvis.newSingleThreadScheduledExecutor("metricx-delay-task");
    }

    public void startMonitor() {
        if (callback == null) {
            XLog.logDebug(TAG, "callback is null, return!");
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            XLog.logDebug(TAG, "< android R, return.");
            return;
        }

        if (!callback.enable()) {
            XLog.logDebug(TAG, "not enable, return.");
            return;
        }

        // This gate is checked last, so the state file is removed only on devices that pass every
        // other gate but lose the sample draw.
        if (!shouldReport()) {
            StateManager.getInstance().deleteStateFile();
            XLog.logDebug(TAG, "not need report, return");
            return;
        }

        XLog.logDebug(TAG, "start background exception monitor");

        BgExceptionManager.getInstance().start();
    }

    private BgExceptionReporter() {

    }

    public static BgExceptionReporter getInstance() {
        return INSTANCE;
    }

    private boolean shouldReport() {
        // nextInt(100) yields 0 to 99, so a sample of 30 passes for 30 of the 100 values; 0 never
        // passes and 100 or more always does.
        int i = new Random().nextInt(100);
        return i < callback.getSample();
    }

    public void report(final JSONObject json, final ReportCallback reportCallback) {
        // Runs one second later on the executor thread. The ReportCallback sees the JSONObject
        // before Gson flattens it into a Map for Babel.report, and any Throwable, including one
        // from the callback, is only logged.
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    if (reportCallback != null) {
                        reportCallback.onReport(json);
                    }

                    String jsonStr = json.toString();
                    Type typ = new TypeToken<Map<String, Object>>() {}.getType();
                    Map<String, Object> map = new Gson().fromJson(jsonStr, typ);
                    Log.Builder builder = new Log.Builder("");
                    builder.tag(REPORT_TAG);
                    builder.lv4LocalStatus(true);
                    builder.optional(map);
                    builder.generalChannelStatus(true);
                    Babel.report(builder.build());
                    XLog.logDebugFormat(TAG, "report success: %s", jsonStr);
                } catch (Throwable e) {
                    XLog.logDebug(TAG, "report exception " + e.getMessage());
                }
            }
        }, 1, TimeUnit.SECONDS);
    }

    public int getThreshold() {
        return callback.threshold();
    }

    public interface Callback {

        /**
         * 是否要进行监控
         *
         * @return true上报，false不上报
         */
        boolean enable();

        /**
         * 上报的比例
         *
         * @return 比例, 取值 0～100
         */
        int getSample();


        int threshold();
    }
    public interface ReportCallback {
        /**
         * 上报数据回调
         *
         * @param data 数据
         */
        void onReport(JSONObject data);
    }
}
