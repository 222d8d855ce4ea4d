/*
 * A logger that does nothing: it reports itself disabled, offers no monitor, and ignores start,
 * finish and view binding.
 */
package com.meituan.android.mrn.component;

import android.view.View;

import com.meituan.android.mrn.monitor.FsRenderTimeMonitor;

public class DefaultMRNBoxFsTimeLogger implements IMRNBoxFsTimeLogger {
    @Override
    public void start() {

    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public FsRenderTimeMonitor getMonitor() {
        // Callers get null here, so they must check for it before using the monitor.
        return null;
    }

    @Override
    public void finish() {

    }

    @Override
    public void bindView(View view) {

    }

    @Override
    public IMRNBoxFsTimeLogger createLogger() {
        // Returns a fresh instance of this same do-nothing logger.
        return new DefaultMRNBoxFsTimeLogger();
    }
}
