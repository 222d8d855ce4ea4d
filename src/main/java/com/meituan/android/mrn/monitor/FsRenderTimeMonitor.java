package com.meituan.android.mrn.monitor;

/**
 * Measures how long an MRN page takes to render its first screen; a box's time logger hands it
 * out when it is enabled.
 */
public class FsRenderTimeMonitor {
}
