/*
 * Holds one process-wide environment-info object and reporter; every instance method that reads or
 * writes them is synchronized on the instance. whenEnvReady queues callers that ask before the
 * environment is set, and setEnvInfoAndNotify releases them by submitting each to the shared
 * executor. Once the environment is set, new callbacks are submitted at once. setEnvInfo stores
 * without notifying, so queued callbacks stay pending until setEnvInfoAndNotify runs.
 */
package com.meituan.mtwebkit.internal.env;

import androidx.annotation.NonNull;

import com.meituan.mtwebkit.MTValueCallback;
import com.meituan.mtwebkit.internal.MTWebViewExecutors;
import com.meituan.mtwebkit.internal.reporter.IMTWebViewReporter;
import com.meituan.mtwebkit.internal.reporter.MTWebViewInnerReporter;

import java.util.ArrayList;

/**
 * Description: 存放当前环境变量的单例
 */
public class MTWebViewEnvInstance {
    private volatile IMTWebViewEnvInfo envInfo;
    private ArrayList<MTValueCallback<IMTWebViewEnvInfo>> pendingCallbacks
            = new ArrayList<MTValueCallback<IMTWebViewEnvInfo>>();
    private volatile IMTWebViewReporter reporter;

    /**
     * The nested holder class creates the instance on first getInstance call, with JVM class
     * initialization making that creation happen once.
     */
    private static class Holder {
        final static MTWebViewEnvInstance INSTANCE = new MTWebViewEnvInstance();
    }

    public synchronized void whenEnvReady(@NonNull final MTValueCallback<IMTWebViewEnvInfo> onEnvReady) {
        if (envInfo == null) {
            pendingCallbacks.add(onEnvReady);
        } else {
            // Captured under the lock, so the callback receives the value present when it was
            // registered, even if it is replaced before the task runs.
            final IMTWebViewEnvInfo currentEnvInfo = envInfo;
            MTWebViewExecutors.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    onEnvReady.onReceiveValue(currentEnvInfo);
                }
            });
        }
    }

    public synchronized IMTWebViewReporter getReporter() {
        if (reporter == null) {
            // Falls back lazily to the inner reporter unless setReporter supplied one earlier.
            reporter = new MTWebViewInnerReporter();
        }

        return reporter;
    }

    public synchronized void setEnvInfoAndNotify(@NonNull final IMTWebViewEnvInfo info) {
        envInfo = info;

        for (final MTValueCallback<IMTWebViewEnvInfo> callback : pendingCallbacks) {
            MTWebViewExecutors.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    callback.onReceiveValue(info);
                }
            });
        }

        // Cleared so each pending callback is submitted exactly once.
        pendingCallbacks.clear();
    }

    public synchronized void setEnvInfo(IMTWebViewEnvInfo info) {
        envInfo = info;
    }

    public synchronized void setReporter(IMTWebViewReporter reporterImpl) {
        reporter = reporterImpl;
    }

    public static MTWebViewEnvInstance getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized IMTWebViewEnvInfo getEnvInfo() {
        return envInfo;
    }

    public synchronized boolean hasEnvInfo() {
        return envInfo != null;
    }
}
