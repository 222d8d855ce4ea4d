/*
 * Process-wide entry point for crash reporting, built around a lazily created singleton. Its init
 * passes the config to Internal and ContextProvider, builds the shared Environment and starts
 * CrashStatisticsManager. It then schedules KOOM and starts either regular reporting or Snare. The
 * static report and record methods forward to CrashStatisticsManager, and the listener and
 * Environment live in static fields shared by every caller. Environment exists only after init, so
 * getEnvironment, addInfoProvider and removeInfoProvider rely on init having run first.
 */
package com.meituan.crashreporter;

import android.content.Context;

import com.meituan.android.common.metricx.Internal;
import com.meituan.android.common.metricx.helpers.ContextProvider;
import com.meituan.android.common.metricx.koom.Koom;
import com.meituan.android.common.metricx.utils.XLog;
import com.meituan.crashreporter.container.ContainerRecorder;
import com.meituan.crashreporter.container.ContainerRecorderManager;
import com.meituan.crashreporter.crash.CrashStatisticsManager;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.MetricsMrnJSMemoryCollectCallBack;
import com.meituan.snare.Snare;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.ProcessUtils;

import java.util.concurrent.TimeUnit;

public class CrashReporter {
    private static final String TAG = "Metrics.CrashReporter";
    public static final int KEY_TYPE_THING = 0;
    public static final int KEY_TYPE_HUMAN = 1;
    public static final int KEY_TYPE_UNKNOWN = 2;

    public static boolean debugEnabled = false;
    public static volatile boolean is64Bit = false; // false 32bit，true为64bit

    private Context context;
    private CrashReporterConfig config;
    private static Environment environment;
    private static CrashReportListener crashReportListener;
    private static CrashReporter instance;

    /**
     * 获取维护的实例
     *
     * @return 错误报告
     */
    public static CrashReporter getInstance() {
        // The lock plus the second null check keeps two threads that both saw null from each
        // creating an instance. Once the instance exists, the outer check skips locking.
        if (instance == null) {
            synchronized (CrashReporter.class) {
                if (instance == null) {
                    instance = new CrashReporter();
                }
            }
        }
        return instance;
    }

    public CrashReporterConfig getConfig() {
        // Before init stores a config, this hands back an anonymous default whose uuid and token
        // are empty strings; every other value is a CrashReporterConfig default. The default is
        // kept until init replaces it.
        if (config == null) {
            config = new CrashReporterConfig() {
                @Override
                public String getUuid() {
                    return "";
                }

                @Override
                public String getToken() {
                    return "";
                }
            };
        }
        return config;
    }


    /**
     * 进行初始化工作,只执行一次
     */
    public CrashReporter init(final Context context, CrashReporterConfig config) {
        // context is non-null only after init reached the assignment below, so later calls return
        // at once and keep the first config.
        if (this.context != null) {
            return this;
        }

        is64Bit = ProcessUtils.is64Bit();

        Internal.crashReporterConfig = config;
        // 初始化ContextProvider
        ContextProvider.getInstance().init(context);
        // Stores the application context, not the given one, and Environment receives that same
        // context.
        this.context = context.getApplicationContext();
        this.config = config;
        // Static, so getEnvironment and the info provider methods reach it through any caller.
        // config must be non-null here, since isEnable is called on it next.
        environment = new Environment(this.context, config);
        if (config.isEnable()) {
            CrashStatisticsManager.getInstance().start(context);
            XLog.logDebug(TAG, "start CrashStatisticsManager");
        }

        // 延迟10s启动KOOM
        Jarvis.newSingleThreadScheduledExecutor("crash-delay-task").schedule(new Runnable() {
            @Override
            public void run() {
                Koom.getInstance().start(CrashReporter.this.config.isKoomEnable());
                XLog.logDebug(TAG, "Koom start");
            }
        }, 10000, TimeUnit.MILLISECONDS);

        // Exactly one of the two paths starts: regular reporting in this process, or Snare
        // otherwise.
        if (config.shouldReportInCurrentProcess()) {
            CrashReporterManager.getInstance().startReportRegular();

            XLog.logDebug(TAG, "startReportRegular");
        } else {
            Snare.getInstance().start();
        }

        return this;
    }

    public static Environment getEnvironment() {
        return environment;
    }

    /**
     * Package-private, and null until setListener is called.
     */
    static CrashReportListener getListener() {
        return crashReportListener;
    }

    /**
     * 拿container的记录器
     *
     * @param containerSpName container的spName
     * @return 记录器
     */
    public static ContainerRecorder getContainerRecorder(String containerSpName) {
        return ContainerRecorderManager.getInstance().getRecorder(containerSpName);
    }

    /**
     * 记录事件
     */
    public static void recordEvent(String key, String value) {
        CrashStatisticsManager.getInstance().putInfo(key, value);
    }

    /**
     * 记录事件
     *
     * @param key key描述
     * @param activityOrViewClassName 类名描述
     * @param httpCode 请求code
     * @param httpMsg 请求的网络异常
     */
    public static void recordEventDetail(String key, String activityOrViewClassName, String httpCode, String httpMsg) {
        CrashStatisticsManager.getInstance().recordEvent(key, activityOrViewClassName, httpCode, httpMsg);
    }

    /**
     * Replaces any earlier listener; passing null clears it.
     */
    public static void setListener(CrashReportListener crashReportListener) {
        CrashReporter.crashReportListener = crashReportListener;
    }

    @Deprecated
    public static void reportException(String tag, int errorCode, String errorInfo, boolean isCatch, boolean fatal) {
        CrashStatisticsManager.getInstance().reportCrash(tag, errorInfo, isCatch, fatal);
    }

    public static void reportThrowableWithCode(Throwable t, int errorCode, String customInfo, boolean isCatch) {
        CrashStatisticsManager.getInstance().reportException(t, customInfo, isCatch);
    }

    public static void reportThrowable(Throwable t, String customInfo, boolean isCatch) {
        CrashStatisticsManager.getInstance().reportException(t, customInfo, isCatch);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Needs init first, because environment is null until then.
     */
    public void addInfoProvider(CrashInfoProvider crashInfoProvider) {
        environment.addInfoProvider(crashInfoProvider);
    }

    public void removeInfoProvider(CrashInfoProvider crashInfoProvider) {
        environment.removeInfoProvider(crashInfoProvider);
    }


    @Deprecated
    public CrashReporter setAppKey(String appKey) {
        return this;
    }

    /**
     * Writes a static flag, so it affects every caller. Returns this for chaining.
     */
    public CrashReporter setDebugEnabled(boolean isDebugEnabled) {
        debugEnabled = isDebugEnabled;
        return this;
    }

    /**
     * set the MrnJSMemory callback function
     */
    public void setMrnJsMemoryCallback(MetricsMrnJSMemoryCollectCallBack callback) {
        // Passes the callback straight to the Metrics singleton; CrashReporter keeps no copy.
        Metrics.getInstance().setMrnJsMemoryCallback(callback);
    }

}
