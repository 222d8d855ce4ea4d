package com.meituan.android.mrn.monitor;

/**
 * Measures how long an MRN page takes to render its first screen; a box's time logger hands it
 * out when it is enabled.
 */
public class FsRenderTimeMonitor {

    /** The debug kit's FMP view that shows this monitor's times, while it is attached. */
    public IFsTimeChangeListener debugView;

    private final long startTime = System.currentTimeMillis();

    /** When the page's render began (this monitor's creation), in ms. */
    public long getStartTime() {
        return startTime;
    }
}
