// Stand-in for the memory-leak monitor engine (heap dump and analysis): keeps whether it was asked to run; a crash's heap dump goes through the platform's Debug.dumpHprofData into the app's files, with no analysis.
package com.meituan.android.common.metricx.koom;

import android.content.Context;
import android.os.Debug;

import com.meituan.android.common.metricx.helpers.ContextProvider;

import java.io.File;

public final class Koom {

    private static final Koom INSTANCE = new Koom();

    private volatile boolean started;
    private volatile String hprofFileName;

    private Koom() {
    }

    public static Koom getInstance() {
        return INSTANCE;
    }

    public void start(boolean enable) {
        started = enable;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean getEnable() {
        return started;
    }

    /** Names the next heap dump's file. */
    public void createHprofFileName() {
        hprofFileName = "koom_" + System.currentTimeMillis() + ".hprof";
    }

    /** The named heap dump's file name; null before one is named. */
    public String getHprofResult() {
        return hprofFileName;
    }

    /** Dumps the heap into the named file when enabled and a file is named. */
    public void dumpHprofData(String scene) {
        Context context = ContextProvider.getInstance().getContext();
        if (!started || hprofFileName == null || context == null) {
            return;
        }
        try {
            Debug.dumpHprofData(new File(context.getFilesDir(), hprofFileName).getPath());
        } catch (Exception ignored) {
            // no dump
        }
    }
}
