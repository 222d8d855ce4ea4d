/*
 * Registers crash callbacks with the Snare crash handler through the abstract CrashCallback
 * declared here. Each caller callback is wrapped in a Snare callback. callbackMap maps the
 * caller's object to its wrapper so that removeCrashCallback can unregister that same wrapper. The
 * singleton holds no state of its own; callbackMap is static and shared by all callers.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import androidx.annotation.Keep;

import com.meituan.snare.Snare;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@Keep
public class SnareProxy {

    private static final String TAG = "SnareProxy";

    /**
     * volatile, so a thread that skips the lock in getInstance sees the constructed instance.
     */
    private static volatile SnareProxy sInstance = null;

    /**
     * Keys are compared with CrashCallback's equals and hashCode, which are Object's unless a
     * subclass overrides them. Each single call on the map is synchronized.
     */
    private static final Map<CrashCallback, com.meituan.snare.CrashCallback> callbackMap = Collections.synchronizedMap(new HashMap<CrashCallback, com.meituan.snare.CrashCallback>());

    private SnareProxy() {
    }

    public static SnareProxy getInstance() {
        if (sInstance == null) {
            synchronized (SnareProxy.class) {
                if (sInstance == null) {
                    sInstance = new SnareProxy();
                }
            }
        }
        return sInstance;
    }

    public void registerCrashCallback(final CrashCallback callback) {
        if (callback == null) {
            return;
        }
        // A callback that is already present is ignored, so registering the same object twice
        // gives only one Snare registration.
        if (callbackMap.containsKey(callback)) {
            return;
        }
        com.meituan.snare.CrashCallback snareCallback = createSnareCallback(callback);
        callbackMap.put(callback, snareCallback);
        LoganProxy.w("Shadow-MtNavi-" + TAG + "Snare.getInstance().registerCrashCallback()", 3);
        Snare.getInstance().registerCrashCallback(snareCallback);
    }

    public void removeCrashCallback(final CrashCallback callback) {
        if (callback == null) {
            return;
        }
        try {
            // The entry leaves the map before Snare is called. If unregistering throws, the
            // wrapper is still forgotten and the error is only logged.
            com.meituan.snare.CrashCallback snareCallback = callbackMap.remove(callback);
            if (snareCallback != null) {
                Snare.getInstance().unregisterCrashCallback(snareCallback);
            }
        } catch (Exception e) {
            LoganProxy.w("Shadow-MtNavi-" + TAG + "removeCrashCallback() called with: callback = [" + callback + "]" + e.getMessage(), 3);
        }
    }

    private com.meituan.snare.CrashCallback createSnareCallback(final CrashCallback callback) {
        return new com.meituan.snare.CrashCallback() {
            @Override
            public void onCrash(String s, boolean b, boolean b1) {
                // Snare's three arguments are passed in order as threadName, isJavaCrash and
                // success.
                callback.onCrash(s, b, b1);
            }


            @Override
            public Map<String, String> getCrashExtraInfo(String s, boolean b) {
                return callback.getCrashExtraInfo(s, b);
            }
        };
    }

    @Keep
    public static abstract class CrashCallback {
        public abstract void onCrash(String threadName, boolean isJavaCrash, boolean success);

        public Map<String, String> getCrashExtraInfo(String threadName, boolean isJavaCrash) {
            // Subclasses override this to supply extra crash fields. The default returns null,
            // which is passed to Snare unchanged.
            return null;
        }
    }
}
