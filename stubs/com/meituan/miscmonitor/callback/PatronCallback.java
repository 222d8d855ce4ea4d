// Stand-in for the misc monitor's Patrons callback (the native heap-shrink SDK's config).
package com.meituan.miscmonitor.callback;

public abstract class PatronCallback {

    public abstract boolean enable();

    public boolean isAutoShrink() {
        return false;
    }

    public boolean isForeground() {
        return false;
    }

    public int getLowerLimit() {
        return 0;
    }

    public boolean isMainProcessOnly() {
        return true;
    }

    public int getCheckPeriod() {
        return 0;
    }

    public float getShrinkThreshold() {
        return 0f;
    }

    public int getShrinkStep() {
        return 0;
    }
}
