/*
 * Contract for a render-time logger with start and finish calls, a view to bind, an optional
 * monitor, and a factory for new instances.
 */
package com.meituan.android.mrn.component;

import android.view.View;

import com.meituan.android.mrn.monitor.FsRenderTimeMonitor;

public interface IMRNBoxFsTimeLogger {

    void start();

    boolean isEnabled();

    FsRenderTimeMonitor getMonitor();

    void finish();

    void bindView(View view);

    IMRNBoxFsTimeLogger createLogger();
}
