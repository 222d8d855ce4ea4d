/*
 * Keeps static sampling state and forwards stop, depth and cross-thread sample requests to native
 * calls, but only once a sample thread is set; both stop and depth requests clear the sampling
 * flag first.
 */
package com.meituan.android.common.metricx.sliver;

public class SliverProxy {
    public static volatile boolean sampling;

    public static void stopSampling() {
        sampling = false;
        if (sampleThread != null) {
            SliverNative.sample(0);
        }
    }

    public static Thread sampleThread;

    static long lastSampleTime = 0;

    public static void sampleOtherThread() {
        // The field is read once into a local so that the null check and the native call see the
        // same thread, even if another thread resets the field in between.
        Thread thread = sampleThread;
        if (thread != null) {
            SliverNative.sampleFromOther(thread);
        }
    }

    public static void sampleDepth(int depth) {
        sampling = false;
        if (sampleThread != null) {
            SliverNative.sample(depth);
        }
    }
}
