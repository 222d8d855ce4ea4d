/*
 * Delivers callbacks on the Android main thread through one Handler bound to the main Looper,
 * which the constructor creates. Each notify method wraps its callback in a Runnable and sends it
 * through post, which calls runDelayed with zero delay; a null callback is silently skipped.
 * Callers normally share the lazily built instance from getInstance.
 */
package com.dianping.sdk.pike.service;

import android.os.Handler;
import android.os.Looper;

import com.dianping.sdk.pike.CommonCallback;
import com.dianping.sdk.pike.PikeSyncCallback;

import java.util.Map;

/**
 * 通用的异步回调方法处理类
 */
public class CommonCallbackHandler {

    private static final String TAG = "CommonCallbackHandler";

    private final Handler mainHandler;

    public CommonCallbackHandler() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private volatile static CommonCallbackHandler instance;

    public static CommonCallbackHandler getInstance() {
        if (instance == null) {
            synchronized (CommonCallbackHandler.class) {
                if (instance == null) {
                    instance = new CommonCallbackHandler();
                }
            }
        }
        return instance;
    }

    public void runDelayed(Runnable runnable, long delayMillis) {
        // A positive delay is always queued; a zero or negative delay takes the immediate path
        // below.
        if (delayMillis > 0) {
            mainHandler.postDelayed(runnable, delayMillis);
            return;
        }
        final Looper looper = Looper.getMainLooper();
        // On the main thread the runnable runs inline, so a notify call made there invokes the
        // callback before it returns; from any other thread it is queued.
        if (looper == Looper.myLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public void post(Runnable runnable) {
        runDelayed(runnable, 0);
    }

    public void notifyFailed(final CommonCallback callback, final int responseCode, final String errorMessage) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailed(responseCode, errorMessage);
                }
            }
        });
    }

    public void notifySyncResult(final PikeSyncCallback syncCallback, final Map<String, Boolean> isSuccessMap) {
        post(new Runnable() {
            @Override
            public void run() {
                if (syncCallback != null) {
                    syncCallback.onSyncResult(isSuccessMap);
                }
            }
        });
    }

    public void notifySuccess(final CommonCallback callback, final String data) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        });
    }
}
