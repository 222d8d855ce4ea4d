/*
 * Tracks one registration of a named config: its callback, the query string built from caller
 * parameters, and timing state reported to the monitor service. HornConfigRequest brackets a load
 * with setRegistering, the mark methods record when the request was made, confirmed by the server
 * or served only from cache, and onResult hands the content to the callback and the optional
 * DevMonitor. Timing events are sent only after markRequest has set the mark time.
 */
package com.meituan.android.common.horn2;

import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.meituan.android.common.horn.BlobCallback;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.horn.extra.monitor.IHornMonitorService;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class HornConfigController {

    @NonNull
    public final String name;

    final HornCallback callback;

    /**
     * Null until flushQuery builds a non-empty query; it keeps its previous value when a later
     * build yields nothing.
     */
    String queryString;

    /**
     * Taken from a static counter that starts at 1 and is incremented before use, so the first
     * controller gets id 2.
     */
    private final int id;

    private Map<String, Object> params;

    private long registerTime;

    @GuardedBy("this")
    private int pollTimes;

    @GuardedBy("this")
    private boolean firstRegister;

    @GuardedBy("this")
    private long markTime;

    @GuardedBy("this")
    private long onlyCacheTime;

    /**
     * Zero means unconfirmed and a positive value is the confirmation time; resolveConflict sets
     * -2 on this controller or -1 on the other controller, and markServerConfirm replaces either
     * sentinel with the current time without reporting.
     */
    @GuardedBy("this")
    private long serverConfirmTime;

    @GuardedBy("this")
    private boolean registering;

    @GuardedBy("this")
    private boolean attached;

    private static final String sessionId = UUID.randomUUID().toString();

    private static final AtomicInteger idCounter = new AtomicInteger(1);

    private static final Set<String> reservedKeys = new HashSet<>();

    static {
        reservedKeys.add("from");
        reservedKeys.add("sdkVersion");
        reservedKeys.add("deviceType");
        reservedKeys.add("osVersion");
        reservedKeys.add("appVersion");
        reservedKeys.add("packageName");
        reservedKeys.add("token");
        reservedKeys.add("id");
        reservedKeys.add("is64");
        reservedKeys.add("processName");
        reservedKeys.add("os");
        reservedKeys.add("version");
        reservedKeys.add("horn_source");
    }

    /**
     * Stands in for a null callback; onResult compares against it by identity to record an error
     * instead of calling back.
     */
    private static final HornCallback nullCallback = new HornCallback() {
        @Override
        public void onChanged(boolean enable, String content) {
            // not work
        }

        @Override
        public int hashCode() {
            return 0;
        }
    };

    /**
     * Assigned to params once they have been consumed; flushQuery compares by identity, so a
     * caller's own empty map is not treated as consumed.
     */
    private static final Map<String, Object> emptyMap = new HashMap<>(0);

    public HornConfigController(@NonNull String name, HornCallback callback) {
        this.name = name;
        if (callback == null) {
            this.callback = nullCallback;
        } else {
            this.callback = callback;
        }
        this.id = idCounter.addAndGet(1);
    }

    @AnyThread
    public HornConfigController setParams(@Nullable Map<String, Object> params) {
        this.params = params;
        return this;
    }

    @WorkerThread
    private void buildQuery(@Nullable Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        // sort entry
        List<String> keys = new ArrayList<>(params.keySet());
        // Sorting makes equal parameters give the same string: {b=2, a=x y, token=t} yields
        // a=x+y&b=2, since token is reserved and URLEncoder turns the space into +. A null value
        // is written as null.
        Collections.sort(keys);
        // append query
        boolean initial = true;
        for (String key : keys) {
            if (reservedKeys.contains(key)) {
                continue;
            }

            if (initial) {
                initial = false;
            } else {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(key))
                    .append("=")
                    .append(URLEncoder.encode(String.valueOf(params.get(key))));
        }

        if (sb.length() != 0) {
            queryString = sb.toString();
        }
    }

    /**
     * 返回是否为 Blob 类型回调
     */
    public boolean isBlobCallback() {
        return InnerHorn.isPreloadCallback(callback);
    }

    @WorkerThread
    public void flushQuery() {
        // The unlocked check is repeated under the lock so concurrent calls build the query only
        // once; setParams re-arms it, even with null params.
        if (params == emptyMap) {
            return;
        }
        synchronized (this) {
            if (params == emptyMap) {
                return;
            }
            buildQuery(params);
            params = emptyMap;
        }
    }

    public HornConfigController markRegister() {
        registerTime = HornUtils.now();
        return this;
    }

    public synchronized void markRequest() {
        // Only the first call records the time and sends the mark event, which carries the
        // serverConfirmTime of that moment.
        if (markTime != 0) {
            return;
        }
        markTime = HornUtils.now();
        HashMap<String, Object> map = new HashMap<>();
        map.put("step", "mark");
        map.put("serverConfirmMs", serverConfirmTime);
        reportMonitor(map);
    }

    public synchronized void markServerConfirm(boolean is304, long ver) {
        if (serverConfirmTime != 0) {
            if (serverConfirmTime < 0) {
                serverConfirmTime = HornUtils.now();
            }
            return;
        }
        serverConfirmTime = HornUtils.now();
        // Example: registered at 1000, marked at 1200 and confirmed at 1500 give sub_register 500
        // and sub_mark 300; onlyCache is the time since the cache-only mark, or 0 without one.
        if (markTime != 0) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("step", "serverConfirm");
            map.put("sub_register", serverConfirmTime - registerTime);
            map.put("sub_mark", serverConfirmTime - markTime);
            if (onlyCacheTime > 0) {
                map.put("onlyCache", serverConfirmTime - onlyCacheTime);
            } else {
                map.put("onlyCache", 0);
            }
            map.put("is304", is304);
            map.put("version", ver);
            reportMonitor(map);
        }
    }

    public synchronized void markOnlyCache(long ver) {
        // A positive confirmation blocks this, but a negative sentinel does not.
        if (onlyCacheTime != 0 || serverConfirmTime > 0) {
            return;
        }
        onlyCacheTime = HornUtils.now();
        if (markTime != 0) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("step", "onlyCache");
            map.put("sub_register", onlyCacheTime - registerTime);
            map.put("sub_mark", onlyCacheTime - markTime);
            map.put("version", ver);
            reportMonitor(map);
        }
    }

    public synchronized void resolveConflict(@NonNull HornConfigController other) {
        // If this controller is attached and registering or served: an unconfirmed one gets -2 and
        // reports unRegister when marked, while one with any nonzero serverConfirmTime gives the
        // other controller -1 when both query strings are equal, both null included. If attached
        // and neither, a lost callback is reported. Either way it ends detached.
        if (attached) {
            if (registering || serverConfirmTime > 0 || onlyCacheTime != 0) {
                if (serverConfirmTime == 0) {
                    serverConfirmTime = -2;
                    if (markTime != 0) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("step", "unRegister");
                        reportMonitor(map);
                    }
                } else {
                    if (TextUtils.equals(queryString, other.queryString)) {
                        other.serverConfirmTime = -1;
                    }
                }
            } else {
                reportLossCallback();
            }
        }
        attached = false;
    }

    /**
     * Each caller in this class holds the instance lock; nothing is sent when the configuration
     * has no monitor service.
     */
    protected void reportMonitor(HashMap<String, Object> map) {
        map.put("id", id);
        map.put("session", sessionId);
        map.put("name", name);
        map.put("pollTimes", pollTimes);
        map.put("firstRegister", firstRegister);
        map.put("attached", attached);
        IHornMonitorService service = InnerHorn.getConfiguration().monitorService();
        if (service != null) {
            service.reportEvent("horn_controller", map);
        }
    }

    private void reportLossCallback() {
        if (markTime == 0) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("step", "lossCallback");
        reportMonitor(map);
    }

    public synchronized void setRegistering(boolean registering) {
        this.registering = registering;
        // Ending a request on a detached controller that was neither confirmed nor served from
        // cache reports a lost callback.
        if (!registering && !attached && serverConfirmTime <= 0 && onlyCacheTime == 0) {
            reportLossCallback();
        }
    }

    public synchronized boolean isRegistering() {
        return registering;
    }

    public boolean isFirstRegister() {
        return firstRegister;
    }

    public synchronized void incrementPollTimes() {
        pollTimes++;
    }

    public synchronized void markFirstRegister() {
        firstRegister = true;
    }

    public synchronized void markAttached() {
        attached = true;
    }

    /**
     * The -1 and -2 sentinels still count as not served.
     */
    public synchronized boolean isNotServed() {
        return serverConfirmTime <= 0 && onlyCacheTime == 0;
    }

    /**
     * True only while serverConfirmTime is exactly 0, with no time and no sentinel set, and no
     * request is registering.
     */
    public synchronized boolean isServerConfirmed() {
        return serverConfirmTime == 0 && !registering;
    }

    /**
     * 根据缓存内容取得本地文件，文件存在时以文件路径回调
     *
     * @param cachedContent 缓存内容
     */
    void notifyCachedFile(@NonNull String cachedContent) {
        // No callback is made when storage returns no file or the file is missing.
        File file = InnerHorn.localStorage.getBlobFile(cachedContent, name, true);
        if (file != null && file.exists()) {
            callback.onChanged(true, file.getAbsolutePath());
        }
    }

    /**
     * <p>根据远端内容进行回调，处理空内容、blob 类型等情况</p>
     *
     * @param metric 监控信息
     * @param remote 远端内容
     * @see #notifyCachedFile(String)
     */
    public void onResult(@NonNull MonitorRecord metric, boolean is304, String remote) {
        try {
            if (registerTime != 0) {
                metric.setRegisterCost(HornUtils.now() - registerTime);
            }
            // A null result or the text null becomes an empty string before any callback or
            // report.
            if (remote == null || "null".equals(remote)) {
                remote = "";
            }

            if (callback == nullCallback) {
                metric.setError("callback is null");
            } else if (callback instanceof BlobCallback && HornUtils.isBlobContent(remote)) {
                // A blob callback gets the raw content when it is empty or not a 304; on a 304
                // with content it gets the local file path instead, or nothing if that file is
                // absent.
                if (TextUtils.isEmpty(remote) || !is304) {
                    callback.onChanged(is304, remote);
                } else {
                    notifyCachedFile(remote);
                }
            } else {
                // The first argument passed to onChanged is the is304 flag.
                callback.onChanged(is304, remote);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            metric.setError(e.getMessage());
        }

        // Sent for every result, errors included, whenever a DevMonitor is set; the merged query
        // adds a suffix to queryString that depends on whether a cached copy exists.
        DevMonitor devMonitor = InnerHorn.devMonitor;
        if (devMonitor != null) {
            QueryGenerator queryGenerator = new QueryGenerator();
            queryGenerator.getQuery();
            String mergedQuery = queryGenerator.getQueryWithSuffix(queryString, InnerHorn.hornManager.hasCache(name));
            devMonitor.report(name, metric, queryString, mergedQuery, InnerHorn.hornManager.hasCache(name), remote);
        }
    }

    public static class DefaultController extends HornConfigController {

        public DefaultController(@NonNull String name, HornCallback callback) {
            super(name, callback);
        }
    }
}
