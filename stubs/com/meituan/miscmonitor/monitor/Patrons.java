// Stand-in for the Patrons native heap shrinker (its library metrics_monitor is absent here, so init fails).
package com.meituan.miscmonitor.monitor;

import com.meituan.miscmonitor.callback.PatronCallback;
import com.meituan.miscmonitor.util.InternalSoLoader;

public class Patrons {
    private static final Patrons INSTANCE = new Patrons();

    public static Patrons getInstance() {
        return INSTANCE;
    }

    public boolean init(PatronCallback callback) {
        try {
            System.loadLibrary(InternalSoLoader.SO_NAME);
        } catch (Throwable t) {
            return false;
        }
        return nativeInit(callback.isAutoShrink(), callback.getLowerLimit(), callback.getCheckPeriod(), callback.getShrinkThreshold(), callback.getShrinkStep());
    }

    private static native boolean nativeInit(boolean autoShrink, int lowerLimit, int checkPeriod, float threshold, int step);
}
