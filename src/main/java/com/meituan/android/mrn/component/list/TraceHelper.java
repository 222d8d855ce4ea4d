/*
 * Tracks a one-way start then stop with two flags: start counts only before any stop, stop only
 * after a start.
 */
package com.meituan.android.mrn.component.list;

import android.content.Context;

public class TraceHelper {
    boolean started = false;
    boolean stopped = false;

    public void start(Context context) {
        if (!started && !stopped) {
            started = true;
        }
    }

    public void stop() {
        if (started) {
            stopped = true;
        }
    }
}
