/*
 * Singleton front for socket and epoll monitoring in native code. init stores the callback, skips
 * disabled or excluded devices and loads the native library. start pushes the callback's socket
 * config to native code and starts the monitor, and the query methods read the top entries. Both
 * flags are volatile, and queries return a fresh empty list until init and start have both
 * succeeded.
 */
package com.meituan.miscmonitor;

import android.os.Build;

import com.meituan.android.common.metricx.utils.XLog;
import com.meituan.miscmonitor.callback.SockMonitorCallback;
import com.meituan.miscmonitor.monitor.NativeHelper;
import com.meituan.miscmonitor.monitor.SockConfig;
import com.meituan.miscmonitor.protocol.EpollEntity;
import com.meituan.miscmonitor.protocol.SockEntity;
import com.meituan.miscmonitor.util.InternalSoLoader;

import java.util.ArrayList;

public class SockMonitorPlugin {

    private static final String TAG = "Metrics.SockMonitor";
    private static volatile SockMonitorPlugin instance;
    private volatile boolean initialized;
    private volatile boolean started;
    private SockMonitorCallback callback;

    private SockMonitorPlugin() {

    }

    public static SockMonitorPlugin getInstance() {
        if (instance == null) {
            synchronized (SockMonitorPlugin.class) {
                if (instance == null) {
                    instance = new SockMonitorPlugin();
                }
            }
        }

        return instance;
    }

    public boolean isRunning() {
        return initialized && started;
    }

    public ArrayList<EpollEntity> getOpenedEpollEntities() {
        if (!initialized || !started) {
            return new ArrayList<EpollEntity>();
        }
        return NativeHelper.getOpenedEpoll(callback.getTopCount());
    }

    public ArrayList<SockEntity> getOpenedSockets() {
        if (!initialized || !started) {
            return new ArrayList<SockEntity>();
        }
        return NativeHelper.getOpenedSocket(callback.getTopCount());
    }

    /**
     * Unlike IOMonitorPlugin, a null callback is not replaced and init returns with nothing
     * changed. Repeat calls are not blocked, and each one replaces the stored callback.
     */
    public void init(SockMonitorCallback callback) {
        if (callback == null) {
            return;
        }

        this.callback = callback;

        if (!callback.enable()) {
            XLog.logInfo(TAG, "Not Enable, return");
            return;
        }

        // not supported on these devices
        if ("nubia".equalsIgnoreCase(Build.MANUFACTURER) || "nubia".equalsIgnoreCase(Build.BRAND)) {
            return;
        }

        if (("huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER)) && Build.VERSION.SDK_INT == Build.VERSION_CODES.S) {
            return;
        }

        // initialized follows the result of the library load; the log line below is written
        // whether or not the load succeeded.
        initialized = InternalSoLoader.load(callback);
        XLog.logInfo(TAG, "Init Done");
    }

    public void start() {
        if (!initialized) {
            XLog.logInfo(TAG, "Not Init, Can't Start");
            return;
        }
        // Any Throwable from the config conversion or the native calls is caught and logged. In
        // that case started stays false and queries keep returning empty lists.
        try {
            NativeHelper.nativeSetSockConfig(new SockConfig(callback.getSockConfig()).toNativeConfig());
            NativeHelper.startSockMonitor();
            XLog.logInfo(TAG, "Start Socket Monitor");
            started = true;
        } catch (Throwable throwable) {
            XLog.logErrorWithThrowable(TAG, "start", throwable);
        }
    }
}
