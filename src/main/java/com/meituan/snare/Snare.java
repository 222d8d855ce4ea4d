package com.meituan.snare;

import com.meituan.android.common.metricx.Internal;
import com.meituan.android.common.metricx.helpers.ContextProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Crash catcher: once started, an uncaught Java exception is written to a crash file by
 * JavaCrashHandler, every registered callback is told of it, and the handler that was installed
 * before runs as usual.
 */
public class Snare {

    private static class InnerHolder {
        private static final Snare INSTANCE = new Snare();
    }

    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    final String startTime = dateFormat.format(new Date());

    private final List<CrashCallback> callbacks = new CopyOnWriteArrayList<>();
    private boolean started;

    public static Snare getInstance() {
        return InnerHolder.INSTANCE;
    }

    public void registerCrashCallback(CrashCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCrashCallback(CrashCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Installs the Java crash handler once, with the crash reporter's context and Snare config;
     * later calls do nothing.
     */
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        JavaCrashHandler.getInstance().init(ContextProvider.getInstance().getContext(),
                Internal.getInstance().getSnareConfig());
    }

    /**
     * Tells every callback of a crash; a callback that fails does not stop the others.
     */
    void reportCrash(String crashMessage, boolean writeCompleted, boolean isJavaCrash) {
        for (CrashCallback callback : callbacks) {
            try {
                callback.onCrash(crashMessage, writeCompleted, isJavaCrash);
            } catch (Throwable ignored) {
                // the next callback still runs
            }
        }
    }

    /**
     * The callbacks' extra fields, one "key: value" line each.
     */
    String getExtraInfo(String crashMessage, boolean isJavaCrash) {
        StringBuilder sb = new StringBuilder();
        for (CrashCallback callback : callbacks) {
            Map<String, String> extra;
            try {
                extra = callback.getCrashExtraInfo(crashMessage, false);
            } catch (Throwable e) {
                continue;
            }
            if (extra == null) {
                continue;
            }
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                sb.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
            }
        }
        return sb.toString();
    }
}
