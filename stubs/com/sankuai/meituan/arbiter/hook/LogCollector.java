// Stand-in for the Arbiter SDK's log collector: gathers what the links log during one execStartActivity and hands it to the listener when the launch ends.
package com.sankuai.meituan.arbiter.hook;

import java.util.HashMap;
import java.util.Map;

public final class LogCollector {

    public interface LogListener {
        void onExecStartActivityFinish(Map<String, Object> logData);
    }

    private static final LogCollector INSTANCE = new LogCollector();

    private final ThreadLocal<Map<String, Object>> logs = new ThreadLocal<>();
    private final ThreadLocal<int[]> depth = new ThreadLocal<int[]>() {
        @Override
        protected int[] initialValue() {
            return new int[1];
        }
    };
    private volatile LogListener listener;

    public static LogCollector instance() {
        return INSTANCE;
    }

    public void setLogListener(LogListener listener) {
        this.listener = listener;
    }

    public void addLogForExecStartActivity(String key, Object value) {
        Map<String, Object> map = logs.get();
        if (map == null) {
            map = new HashMap<>();
            logs.set(map);
        }
        map.put(key, value);
    }

    void beginExecStartActivity() {
        depth.get()[0]++;
    }

    /** Only the outermost launch hands the collected data on. */
    void endExecStartActivity() {
        if (--depth.get()[0] > 0) {
            return;
        }
        Map<String, Object> map = logs.get();
        logs.remove();
        LogListener l = listener;
        if (l != null && map != null) {
            l.onExecStartActivityFinish(map);
        }
    }
}
