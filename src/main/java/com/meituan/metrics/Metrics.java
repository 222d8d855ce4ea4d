package com.meituan.metrics;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.meituan.android.common.metricx.helpers.AppBus;
import com.meituan.crashreporter.CrashReporter;
import com.meituan.android.common.metricx.helpers.ContextProvider;
import com.meituan.android.common.metricx.utils.PerfLogger;
import com.meituan.metrics.callback.MetricsBgExpCallback;
import com.meituan.metrics.callback.MetricsBugFixCallback;
import com.meituan.metrics.callback.MetricsIOMonitorCallback;
import com.meituan.metrics.callback.MetricsPatronCallback;
import com.meituan.metrics.callback.MetricsPerfLoggerCallback;
import com.meituan.metrics.callback.MetricsRuntimeCallback;
import com.meituan.metrics.callback.MetricsSockMonitorCallback;
import com.meituan.miscmonitor.BugFixPlugin;
import com.meituan.miscmonitor.IOMonitorPlugin;
import com.meituan.miscmonitor.PatronPlugin;
import com.meituan.miscmonitor.SockMonitorPlugin;
import com.meituan.metrics.cache.MetricsCacheManager;
import com.meituan.metrics.exitinfo.ExitInfoManager;
import com.meituan.metrics.exitinfo.TrimMemRecorder;
import com.meituan.metrics.fsp.MetricsFspConfig;
import com.meituan.metrics.config.MetricsConfig;
import com.meituan.metrics.laggy.respond.RespondLaggyManager;
import com.meituan.metrics.lifecycle.MetricsActivityLifecycleManager;
import com.meituan.metrics.realtime_monitor.MetricsRealTimeMonitor;
import com.meituan.metrics.sampler.MetricsSamplerManager;
import com.meituan.metrics.sampler.RealTimeMonitor;
import com.meituan.metrics.traffic.MetricsTrafficManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry of the performance metrics: holds the application and config given at init, records the
 * cold-launch steps (time since init) and reports them once, and switches the real-time monitor.
 */
public class Metrics {

    private static final String TAG = "Metrics";
    private static volatile boolean debug;
    // whether first-screen detection also measures MRN (React Native) pages
    public static boolean mrnEnabled;

    private static class InnerHolder {
        private static final Metrics INSTANCE = new Metrics();
    }

    private Context context;
    private MetricsConfig config;
    private boolean debugReport;
    private boolean inited;
    private long launchStartTime = SystemClock.elapsedRealtime();
    private final Map<String, Long> launchSteps = new LinkedHashMap<>();
    private boolean launchReported;
    private boolean launchDiscarded;
    private boolean realTimeMonitorOpen;
    private RealTimeMonitor realTimeMonitor;
    private volatile MetricsMrnJSMemoryCollectCallBack mrnJsMemoryCallback;
    private MetricsFspConfig fspConfig = new MetricsFspConfig();

    public static Metrics getInstance() {
        return InnerHolder.INSTANCE;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * Reports a caught or uncaught throwable through the crash reporter, with its code and info.
     */
    public static void reportException(Throwable t, int errorCode, String customInfo, boolean isCatch) {
        CrashReporter.reportThrowableWithCode(t, errorCode, customInfo, isCatch);
    }

    /** View classes first-screen detection does not count, from the fsp config; null for none. */
    public List<Class<? extends View>> getIgnoredViewClasses() {
        return fspConfig.getIgnoredViewClasses();
    }

    public Metrics setDebugReport(boolean enable) {
        this.debugReport = enable;
        return this;
    }

    /**
     * Keeps the application and config, follows the app's activities (foreground, background,
     * page sessions), opens the report cache, and starts the respond laggy monitor where the config
     * enables lag monitoring, starts the cpu and memory samplers, and starts the traffic monitor unless the
     * config disables traffic stats; then reports how the previous process ended (its system exit
     * record, with the memory pressure it went through, which this process records in turn), and
     * starts the background-exception monitor where its remote config enables it.
     */
    public synchronized Metrics init(Application application, MetricsConfig metricsConfig) {
        this.context = application;
        this.config = metricsConfig;
        if (application == null || inited) {
            return this;
        }
        inited = true;
        AppBus.getInstance().init(application);
        MetricsActivityLifecycleManager.getInstance().register();
        MetricsCacheManager.getInstance().init(application);
        if (metricsConfig != null && metricsConfig.isLagEnable()) {
            RespondLaggyManager.getInstance();
        }
        MetricsSamplerManager.getInstance().start();
        if (metricsConfig == null || !metricsConfig.isTrafficStatDisabled()) {
            MetricsTrafficManager.getInstance().init(application);
        }
        ExitInfoManager.getInstance().uploadExitInfo(application);
        ContextProvider.getInstance().init(application);
        BgExceptionReporter.getInstance().setCallback(new MetricsBgExpCallback());
        BgExceptionReporter.getInstance().startMonitor();
        MetricsRuntime.getInstance().init(application, new MetricsRuntimeCallback());
        startMiscMonitors(metricsConfig);
        application.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                TrimMemRecorder.getInstance().recordTrimMemory(level, application);
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
            }
        });
        return this;
    }

    /**
     * Starts the misc monitors (file IO, sockets, heap shrink, runtime fixes), each after its
     * remote config is read, and the perf logger where there is a config; a monitor its config
     * leaves off stays off.
     */
    private void startMiscMonitors(MetricsConfig metricsConfig) {
        MetricsIOMonitorCallback ioCallback = new MetricsIOMonitorCallback();
        ioCallback.loadConfig();
        IOMonitorPlugin.getInstance().init(ioCallback);
        IOMonitorPlugin.getInstance().start();
        MetricsSockMonitorCallback sockCallback = new MetricsSockMonitorCallback();
        sockCallback.loadConfig();
        SockMonitorPlugin.getInstance().init(sockCallback);
        SockMonitorPlugin.getInstance().start();
        MetricsPatronCallback patronCallback = new MetricsPatronCallback();
        patronCallback.loadConfig();
        PatronPlugin.getInstance().init(patronCallback);
        BugFixPlugin.getInstance().init(new MetricsBugFixCallback());
        BugFixPlugin.getInstance().start();
        if (metricsConfig != null) {
            PerfLogger.init(new MetricsPerfLoggerCallback());
        }
    }

    public Context getContext() {
        return context;
    }

    public MetricsConfig getConfig() {
        return config;
    }

    /**
     * Records a cold-launch step with its time since the metrics were created. Steps after the
     * launch was reported or discarded are ignored.
     */
    public synchronized void recordLaunchStep(String step) {
        if (step == null || launchReported || launchDiscarded) {
            return;
        }
        launchSteps.put(step, SystemClock.elapsedRealtime() - launchStartTime);
        if (debug) {
            Log.d(TAG, "launch step " + step + " " + launchSteps.get(step));
        }
    }

    /**
     * Drops this launch's steps: a launch that was interrupted (e.g. by a dialog) is not reported.
     */
    public synchronized void discardLaunch() {
        launchDiscarded = true;
        launchSteps.clear();
    }

    /**
     * Reports the recorded launch steps once, unless the launch was discarded.
     */
    public synchronized void reportLaunch() {
        if (launchReported || launchDiscarded) {
            return;
        }
        launchReported = true;
        if (config != null && !config.isStartupTimerEnable()) {
            return;
        }
        Log.i(TAG, "launch " + launchSteps + (debugReport ? " (debug)" : ""));
    }

    /**
     * Shows the real-time monitor's floating window (CPU, memory and FPS as they are sampled);
     * once only while it is open. Call on the main thread.
     */
    public synchronized void openRealTimeMonitor() {
        if (realTimeMonitorOpen || context == null) {
            return;
        }
        realTimeMonitorOpen = true;
        realTimeMonitor = new MetricsRealTimeMonitor();
        MetricsSamplerManager.getInstance().setRealTimeMonitor(realTimeMonitor);
    }

    public synchronized void closeRealTimeMonitor() {
        realTimeMonitorOpen = false;
        if (realTimeMonitor != null) {
            MetricsSamplerManager.getInstance().setRealTimeMonitor(null);
            realTimeMonitor.destroy();
            realTimeMonitor = null;
        }
    }

    public synchronized boolean isRealTimeMonitorOpen() {
        return realTimeMonitorOpen;
    }

    public void setMrnJsMemoryCallback(MetricsMrnJSMemoryCollectCallBack callback) {
        this.mrnJsMemoryCallback = callback;
    }

    public MetricsMrnJSMemoryCollectCallBack getMrnJsMemoryCallback() {
        return mrnJsMemoryCallback;
    }

    /**
     * The MRN JS engine's details for a crash report: its heap in use ("jsMemory", bytes) when an
     * MRN memory callback is set; empty otherwise.
     */
    public Map<String, Object> getMrnInfo() {
        Map<String, Object> info = new LinkedHashMap<>();
        MetricsMrnJSMemoryCollectCallBack callback = mrnJsMemoryCallback;
        if (callback != null) {
            info.put("jsMemory", callback.collectJSMemory());
        }
        return info;
    }

    /**
     * A record a client counted itself (e.g. a live stream's traffic a web page reports): it goes
     * to the traffic monitor like a tracked request's.
     */
    public void recordTraffic(com.meituan.metrics.traffic.TrafficRecord record) {
        MetricsTrafficManager.getInstance().onTrafficRecord(record);
    }
}
