// Stand-in for the memory-leak monitor engine (heap dump and analysis): keeps whether it was asked to run; no heap is dumped here.
package com.meituan.android.common.metricx.koom;

public final class Koom {

    private static final Koom INSTANCE = new Koom();

    private volatile boolean started;

    private Koom() {
    }

    public static Koom getInstance() {
        return INSTANCE;
    }

    public void start(boolean enable) {
        started = enable;
    }

    public boolean isStarted() {
        return started;
    }
}
