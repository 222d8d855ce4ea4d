// Stand-in for the misc monitor's bug-fix hook callback (the native hook SDK's config for the runtime fixes).
package com.meituan.miscmonitor.callback;

public abstract class BugFixCallback {

    public abstract boolean enable();

    public boolean isForeground() {
        return false;
    }

    public boolean shouldDisableJit() {
        return false;
    }

    public boolean load(String soName) {
        try {
            System.loadLibrary(soName);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
