/*
 * Keeps, in one process-wide instance, the last stored result per caller key together with the
 * SystemClock.elapsedRealtime() at which put() stored it. Callers can check freshness with
 * isExpired() before reading the value with getResult() or the stamp with getTimestamp().
 */
package com.meituan.android.privacy.proxy;

import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description : 系统调用结果缓存类
 */
public class MtSystemCallCache {

    private static volatile MtSystemCallCache instance;

    private Map<String, SystemCallResult> resultMap;

    private MtSystemCallCache() {
        resultMap = new ConcurrentHashMap<>();
    }

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock, and the inner
     * check keeps two racing threads from each creating an instance.
     */
    public static MtSystemCallCache getInstance() {
        if (instance == null) {
            synchronized (MtSystemCallCache.class) {
                if (instance == null) {
                    instance = new MtSystemCallCache();
                }
            }
        }
        return instance;
    }

    public boolean isExpired(String caller, long expiredSeconds) {
        SystemCallResult result = resultMap.get(caller);
        if (result == null) {
            return true;
        }
        long now = SystemClock.elapsedRealtime();
        // Boot-based time ignores wall-clock changes. With expiredSeconds 30 the limit is 30000
        // ms: stored at 10000, now 40001 is expired and 40000 is not; a missing key is always
        // expired.
        return now - result.timestamp > expiredSeconds * 1000L;
    }

    public long getTimestamp(String caller) {
        SystemCallResult result = resultMap.get(caller);
        if (result != null) {
            return result.timestamp;
        }
        return -1L;
    }

    public Object getResult(String caller) {
        SystemCallResult result = resultMap.get(caller);
        if (result != null) {
            return result.value;
        }
        return null;
    }

    /**
     * A null caller makes ConcurrentHashMap throw NullPointerException, while a null result is
     * accepted because it is wrapped.
     */
    public void put(String caller, Object result) {
        SystemCallResult callResult = new SystemCallResult(result, SystemClock.elapsedRealtime());
        resultMap.put(caller, callResult);
    }


    public static class SystemCallResult {
        public Object value;
        public long timestamp;

        public SystemCallResult() {
        }

        public SystemCallResult(Object value, long timestamp) {
            this.value = value;
            this.timestamp = timestamp;
        }

    }
}
