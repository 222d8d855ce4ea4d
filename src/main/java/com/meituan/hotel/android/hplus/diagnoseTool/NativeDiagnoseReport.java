/*
 * A lazily created DiagnoseReport singleton whose record methods and flush are synchronized on the
 * instance and have empty bodies.
 */
package com.meituan.hotel.android.hplus.diagnoseTool;

import android.app.Activity;

public class NativeDiagnoseReport extends DiagnoseReport {

    /**
     * Locks on the class, so only the first caller creates the instance and later calls return it.
     */
    public static synchronized NativeDiagnoseReport getInstance() {
        if (instance == null) {
            instance = new NativeDiagnoseReport();
        }

        return instance;
    }

    public synchronized void recordError(String message) {

    }

    public synchronized void recordMessage(String message) {

    }

    public synchronized void recordTag(String message) {

    }

    public synchronized void recordActivityTime(Activity activity, long duration) {

    }

    @Override
    public synchronized void flush() {

    }

    private static NativeDiagnoseReport instance;
}
