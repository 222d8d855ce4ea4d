/*
 * Throws IllegalStateException, naming the current thread, whenever the caller is not on the main
 * looper's thread.
 */
package com.meituan.android.aurora;

import android.os.Looper;

final class AuroraUtils {

    private AuroraUtils() {
    }

    static void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("must run on the main thread, not on " + Thread.currentThread().getName());
        }
    }
}
