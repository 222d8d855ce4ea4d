package com.meituan.metrics;

import android.app.Application;

import com.meituan.android.common.metricx.helpers.AppBus;

/**
 * The running process as the metrics' monitors see it: the application and the host's runtime
 * callback, which is told when the app comes to the foreground or goes to the background.
 */
public class MetricsRuntime {

    private static final MetricsRuntime INSTANCE = new MetricsRuntime();

    private volatile Application application;
    private volatile IRuntimeCallback runtimeCallback;

    private MetricsRuntime() {
    }

    public static MetricsRuntime getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application and the callback, and keeps the callback's foreground state with the
     * app's (AppBus must be attached to the application).
     */
    public synchronized void init(Application application, final IRuntimeCallback callback) {
        this.application = application;
        this.runtimeCallback = callback;
        if (callback == null) {
            return;
        }
        callback.setForeground(AppBus.getInstance().isForeground());
        AppBus.getInstance().registerForegroundListener(new AppBus.OnForegroundListener() {
            @Override
            public void onForeground() {
                callback.setForeground(true);
            }
        });
        AppBus.getInstance().registerBackgroundListener(new AppBus.OnBackgroundListener() {
            @Override
            public void onBackground() {
                callback.setForeground(false);
            }
        });
    }

    public Application getApplication() {
        return application;
    }

    public IRuntimeCallback getRuntimeCallback() {
        return runtimeCallback;
    }
}
