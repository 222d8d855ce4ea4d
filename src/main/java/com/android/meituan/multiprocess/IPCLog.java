/*
 * Keeps registered ILog sinks in a shared static list and fans tagged key-value events out to
 * them, echoing them to logcat when IPCManager reports debug mode. addLog and dispatchLog both
 * lock the class, so a sink is never added while a dispatch walks the list. logEvent builds a map
 * from the class name, the extra value and the time, then passes it to dispatchLog.
 */
package com.android.meituan.multiprocess;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IPCLog {

    private static final String TAG = "MultiProcess";

    public static final String INVOKER_SYNC = "invoker_sync";
    public static final String INVOKER_ASYNC = "invoker_async";
    public static final String INVOKER_SYNC_IMPL = "invoker_sync_impl";
    public static final String INVOKER_ASYNC_IMPL = "invoker_async_impl";
    public static final String CONTENTPROVIDER_CREATE = "contentprovider_create";

    public static final String EVENT = "event";
    public static final String BINDER = "binder";
    public static final String WAIT_TIMEOUT = "wait_timeout";
    public static final String PROVIDER_ERROR = "provider_error";

    public static final String CLAZZ = "clazz";
    public static final String EXTRA = "extra";
    public static final String TIME = "time";
    public static final String PROCESS = "process";
    public static final String EVENT_TAG = "event_tag";
    public static final String RESULT = "result";
    public static final String CP_NAME = "cp_name";
    public static final String AUTHORITIES = "authorities";


    /**
     * Created lazily by the first non-null addLog call and null until then, which dispatchLog
     * checks before iterating.
     */
    private static List<ILog> logs;

    /**
     * Null is ignored, and a sink already present by equals is skipped, so adding the same sink
     * twice still delivers each event once.
     */
    static synchronized void addLog(ILog log) {
        if (log == null) {
            return;
        }
        if (logs == null) {
            logs = new ArrayList<>();
            logs.add(log);
        } else if (!logs.contains(log)) {
            logs.add(log);
        }
    }

    public static void logDebug(String msg) {
        if (IPCManager.isDebug()) {
            Log.d(TAG, msg + " " + ProcessUtil.getCurrentProcessName() + "  " + Thread.currentThread().getName());
        }
    }

    /**
     * Example: logEvent(EVENT, Foo.class, "", 12) yields clazz set to Foo's full name and time=12;
     * an empty or null value leaves out extra, while time is always present.
     */
    static void logEvent(String tag, Class<?> clz, String value, long time) {
        Map<String, String> map = new HashMap<>();
        if (clz != null) {
            map.put(CLAZZ, clz.getName());
        }
        if (!TextUtils.isEmpty(value)) {
            map.put(EXTRA, value);
        }
        map.put(TIME, String.valueOf(time));
        dispatchLog(tag, map);
    }


    /**
     * Sinks run while the class lock is held, so a slow sink delays every other dispatch and any
     * addLog call.
     */
    static synchronized void dispatchLog(String tag, Map<String, String> values) {
        if (logs != null && logs.size() > 0) {
            for (ILog l : logs) {
                if (l != null) {
                    l.log(tag, values);
                }
            }
        }
        if (IPCManager.isDebug()) {
            Log.d(TAG, tag + " values:" + mapToString(values));
        }
    }

    /**
     * Joins entries as {k1=v1,k2=v2} with no spaces; the order follows the map's iteration order,
     * which for a HashMap is not insertion order.
     */
    private static String mapToString(Map<String, String> map) {
        if (map == null) {
            return "{}";
        }
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        boolean first = true;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (!first) {
                sb.append(',');
            } else {
                first = false;
            }
            sb.append(entry.getKey());
            sb.append('=');
            sb.append(entry.getValue());
        }
        sb.append('}');
        return sb.toString();
    }
}
