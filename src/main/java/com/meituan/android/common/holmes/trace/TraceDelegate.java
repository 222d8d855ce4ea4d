/*
 * Routes method-trace records and tagged local logs to a Producer, uploads log batches through
 * Babel, and holds the switches that gate both. init must run first. It builds the Producer, wires
 * the trace database's errors, row limit and query events back to this class, and listens for
 * activity stops so each stop queues a background task. Until init runs, producer is null, so
 * recordTrace does nothing and logLocal uploads each line on its own. Turning tracing off, by
 * config or by an error, unregisters the lifecycle listener and resets the producer.
 */
package com.meituan.android.common.holmes.trace;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.holmes.Holmes;
import com.meituan.android.common.holmes.HolmesPreferences;
import com.meituan.android.common.holmes.Reporter;
import com.meituan.android.common.holmes.bean.TraceConfig;
import com.meituan.android.common.holmes.bean.TraceLog;
import com.meituan.android.common.holmes.db.TraceDBManager;
import com.meituan.android.common.holmes.util.GsonUtil;
import com.meituan.android.common.holmes.util.HolmesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TraceDelegate {

    /**
     * Volatile because any thread may read or write it. Once it is false, applyConfig ignores
     * further configs, so only a direct setEnabled(true) turns tracing back on.
     */
    private volatile boolean enabled = true;
    private volatile boolean logEnabled = true;
    private volatile boolean dumpEnabled = true;
    private Producer producer;

    /**
     * Non-null only while a waitForFlush call is waiting. releaseFlushWaiter counts it down to end
     * that wait early.
     */
    private volatile CountDownLatch flushLatch;

    private String appVersion;

    private TraceActivityLifecycleCallbacks lifecycleCallbacks;

    private TraceDelegate() {
    }

    /**
     * Holder class: the JVM creates the single instance on the first getInstance call, with no
     * explicit locking.
     */
    private static class Sub {
        private static final TraceDelegate instance = new TraceDelegate();
    }

    public static TraceDelegate getInstance() {
        return Sub.instance;
    }

    public void init() {

        producer = new Producer();
        // DB errors go to handleError, which keeps or disables tracing. The row cap comes from the
        // strategy's max count, and each query result is handed to the producer as a task.
        TraceDBManager.getInstance().init(Holmes.getAppContext(), new TraceDBManager.OnTraceListener() {
            @Override
            public void onError(Throwable e, boolean enabled) {
                handleError(e, enabled);
            }

            @Override
            public int getLimit() {
                return Holmes.getStrategy().getMaxCount();
            }

            @Override
            public boolean onQuery(int rows, int limit) {
                return producer.addTask(rows, limit);
            }
        });
        // Lifecycle callbacks can only be registered on an Application. With any other context, no
        // activity-stop tasks are queued.
        if (Holmes.getAppContext() instanceof Application) {
            Application application = (Application) Holmes.getAppContext();
            // 监听 Activity 停止，通知 producer
            lifecycleCallbacks = new TraceActivityLifecycleCallbacks();
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        appVersion = HolmesUtil.getAppVersion(Holmes.getAppContext());
    }

    public void closeDb() {
        TraceDBManager.getInstance().init(Holmes.getAppContext(), null);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Only disabling has a side effect. Enabling again does not re-register the lifecycle
        // listener.
        if (!enabled) {
            unregisterLifecycle();
        }
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public boolean isDumpEnabled() {
        return dumpEnabled;
    }

    public void setDumpEnabled(boolean dumpEnabled) {
        this.dumpEnabled = dumpEnabled;
    }

    public void applyConfig(String config) {
        // An empty config, or one that arrives after tracing is already off, is ignored.
        if (TextUtils.isEmpty(config) || !isEnabled()) {
            return;
        }
        // The parsed config overrides all three switches. Disabling here also unregisters the
        // lifecycle listener and resets the producer, through setEnabled.
        TraceConfig traceConfig = new Gson().fromJson(config, TraceConfig.class);
        setEnabled(traceConfig.isEnabled());
        setLogEnabled(traceConfig.isEnableLog());
        setDumpEnabled(traceConfig.isEnableDump());
    }

    /**
     * 记录调用日志
     */
    public void recordTrace(@NonNull String method) {
        // Any failure while logging turns tracing off through handleError(..., false) and reports
        // it, so one bad record stops all later ones.
        try {
            if (isEnabled() && producer != null) {
                producer.log(method, Thread.currentThread(), appVersion);
            }
        } catch (Throwable throwable) {
            handleError(throwable, false);
        }
    }

    /**
     * 本地日志上报
     */
    public void logLocal(final String tag, final String message) {
        if (!logEnabled) {
            return;
        }

        // Captured on the caller's thread so the background upload records the caller's id and
        // name, not the pool thread's.
        final Thread ownerThread = Thread.currentThread();
        if (isEnabled() && producer != null) {
            producer.logTagged(tag, message, appVersion, ownerThread);
        } else {
            // With no producer to buffer the line, it is uploaded at once on a pool thread at
            // background priority.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    // 本地上报Log，只包含当前1行Log
                    TraceLog log = new TraceLog(-1, message, Process.myPid(),
                            ownerThread.getId(), ownerThread.getName(),
                            appVersion, System.currentTimeMillis());
                    // The line becomes a one-element batch, flagged localLog and stamped with the
                    // current time.
                    log.tag = tag;
                    log.localLog = true;
                    List<TraceLog> logs = new ArrayList<>();
                    logs.add(log);
                    uploadLogs(tag, logs);
                }
            });
        }
    }

    public void uploadLogs(String tag, List<TraceLog> logs) {
        if (logs == null || logs.isEmpty()) {
            return;
        }
        try {
            // Serialises the whole batch to one JSON array string with GsonUtil. Any exception in
            // this block drops the batch silently.
            String logString = GsonUtil.createGson().toJson(logs);
            Map<String, Object> extraInfo = new HashMap<>();
            extraInfo.put("appHash", Holmes.getAppHash());
            if (Holmes.isDebug()) {
                Log.i("LogLocal", "[TraceDelegate]" + tag + " - " + logString);
            }
            // A null or empty tag is sent as "unknow". The app hash travels along as optional
            // extra data.
            Babel.log(new com.meituan.android.common.kitefly.Log.Builder(logString).tag(TextUtils.isEmpty(tag) ? "unknow" : tag).optional(extraInfo).build());
        } catch (Exception ignore) {
        }
    }

    public List<List<TraceLog>> queryTraces(String methodNumber, int from, int to, int limit) {
        return TraceDBManager.getInstance().queryTraceGroups(methodNumber, from, to, limit);
    }

    public String getDbPath() {
        return TraceDBManager.getInstance().getDbInfo();
    }

    public int getTraceCount() {
        return TraceDBManager.getInstance().getTraceCount();
    }

    public Set<String> getTraceKeys() {
        // Before init, the keys come from stored preferences; after init, from the producer's
        // blacklist.
        if (producer == null) {
            return HolmesPreferences.getInstance().getMethodNumbers();
        } else {
            return producer.getBlacklist();
        }
    }

    private void unregisterLifecycle() {
        // Each step is skipped when its object was never created, so this also runs before init
        // without effect.
        if (Holmes.getAppContext() != null && (Holmes.getAppContext() instanceof Application) && lifecycleCallbacks != null) {
            ((Application) Holmes.getAppContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        if (producer != null) {
            producer.reset();
        }
    }

    public boolean waitForFlush() {
        if (!isEnabled() || producer == null) {
            return false;
        }
        CountDownLatch latch;
        // The check and the set share one lock, so only one caller waits at a time. A second
        // concurrent caller gets false at once.
        synchronized (this) {
            if (flushLatch != null) {
                return false;
            }
            latch = new CountDownLatch(1);
            flushLatch = latch;
        }
        // Task type 2 is queued for the producer. Only releaseFlushWaiter ends the wait before the
        // timeout.
        producer.addTaskType(2);

        try {
            // Waits at most 800 ms. The await result is not checked, so a timeout also returns
            // true.
            latch.await(800, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            if (Holmes.isDebug()) {
                e.printStackTrace();
            }
            return false;
        } finally {
            // Cleared on every path so that a later call can wait again.
            flushLatch = null;
        }
        return true;
    }

    /**
     * Only onActivityStopped acts. Every activity stop leads to onBackground.
     */
    private class TraceActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityStopped(Activity activity) {
            TraceDelegate.this.onBackground();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

    }

    private void onBackground() {
        if (!isEnabled() || producer == null) {
            return;
        }
        producer.addTaskType(1);
    }

    /**
     * The enabled argument decides whether tracing stays on. The throwable is reported
     * asynchronously.
     */
    public void handleError(Throwable error, boolean enabled) {
        setEnabled(enabled);
        Reporter.reportThrowableAsync(error);
    }

    public void releaseFlushWaiter() {
        // Read once into a local so that a concurrent reset to null between the check and
        // countDown cannot cause a NullPointerException.
        CountDownLatch latch = flushLatch;
        if (latch != null) {
            latch.countDown();
        }
    }
}
