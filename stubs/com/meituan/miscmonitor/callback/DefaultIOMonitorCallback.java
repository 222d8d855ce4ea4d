// Stand-in for the misc monitor's default IO hook callback (used when none is given: no config, so the monitor stays off).
package com.meituan.miscmonitor.callback;

public class DefaultIOMonitorCallback implements IOMonitorCallback {

    @Override
    public boolean enable() {
        return false;
    }
}
