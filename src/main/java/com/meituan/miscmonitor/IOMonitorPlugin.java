/*
 * Singleton front for the IO monitor. init picks a callback, skips disabled or excluded devices
 * and initialises IOMonitor with that callback. start builds an IOConfig from the callback's
 * thresholds and starts monitoring, and the query methods read the top entries from native code.
 * Queries return a fresh empty list unless both init and start have succeeded, and start refuses
 * to run before a successful init.
 */
package com.meituan.miscmonitor;

import android.os.Build;

import com.dianping.networklog.Logan;
import com.meituan.miscmonitor.callback.DefaultIOMonitorCallback;
import com.meituan.miscmonitor.callback.IOMonitorCallback;
import com.meituan.miscmonitor.monitor.IOConfig;
import com.meituan.miscmonitor.monitor.IOMonitor;
import com.meituan.miscmonitor.monitor.NativeHelper;
import com.meituan.miscmonitor.protocol.IOGroupByPath;
import com.meituan.miscmonitor.protocol.IOMeta;

import java.util.ArrayList;

public class IOMonitorPlugin {

    private static final String[] tags = new String[]{"IO_MONITOR"};

    private boolean initialized;
    private boolean started;

    private static volatile IOMonitorPlugin instance;
    private IOMonitorCallback callback;

    private IOMonitorPlugin() {
    }

    public static IOMonitorPlugin getInstance() {
        if (instance == null) {
            synchronized (IOMonitorPlugin.class) {
                if (instance == null) {
                    instance = new IOMonitorPlugin();
                }
            }
        }

        return instance;
    }

    public boolean isRunning() {
        return initialized && started;
    }

    /**
     * The size of the result is bounded by the callback's top count, which is read again at each
     * query.
     */
    public ArrayList<IOMeta> getLongestOpenedIO() {
        if (!initialized || !started) {
            return new ArrayList<IOMeta>();
        }
        return NativeHelper.getLongestOpened(callback.getTopCount());
    }

    public ArrayList<IOGroupByPath> getMaxTimesOpenedIO() {
        if (!initialized || !started) {
            return new ArrayList<IOGroupByPath>();
        }
        return NativeHelper.getMaxTimesOpened(callback.getTopCount());
    }

    /**
     * A null callback falls back to DefaultIOMonitorCallback. Repeat calls are not blocked; each
     * one replaces the stored callback, and an early return in the checks below leaves the
     * previous initialized value as it was.
     */
    public void init(IOMonitorCallback callback) {
        if (callback == null) {
            callback = new DefaultIOMonitorCallback();
        }

        this.callback = callback;

        if (!callback.enable()) {
            Logan.w("[IOMonitorPlugin.init] Not Enable", 3, tags);
            return;
        }

        // not supported on these devices
        if ("nubia".equalsIgnoreCase(Build.MANUFACTURER) || "nubia".equalsIgnoreCase(Build.BRAND)) {
            return;
        }

        // Build.VERSION_CODES.S is API 31; only that exact level is skipped for these
        // manufacturers.
        if (("huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER)) && Build.VERSION.SDK_INT == Build.VERSION_CODES.S) {
            return;
        }

        initialized = IOMonitor.getInstance().init(this.callback);

        Logan.w("[IOMonitorPlugin.init] Init Result: " + initialized, 3, tags);
    }

    public void start() {
        if (!initialized) {
            Logan.w("[IOMonitorPlugin.start] Please Init First", 3, tags);
            return;
        }
        // enable() is asked again here, so a callback that was enabled at init but is disabled by
        // start time leaves the monitor unstarted.
        if (callback.enable()) {
            IOConfig config = new IOConfig.Builder()
                    .setOpenDurationThreshold(callback.getOpenDurationThreshold())
                    .setOpenTimesThreshold(callback.getOpenTimesThreshold())
                    .setMaxRecordCount(callback.getMaxRecordCount())
                    .setSampleRate(callback.getSampleRate())
                    .build();

            IOMonitor.getInstance().start(config);

            started = true;
            Logan.w("[IOMonitorPlugin.start] Start End", 3);
        } else {
            Logan.w("[IOMonitorPlugin.start] Not Enable, return", 3);
        }
    }

    public IOMonitorCallback getCallback() {
        return callback;
    }

}
