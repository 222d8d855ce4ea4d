/*
 * Holds a FaceDetectionLoginFragment and, when run, calls its runScheduledTask, so that call can
 * be posted anywhere a Runnable is accepted.
 */
package com.meituan.android.yoda.fragment;

public final class FaceDetectionLoginFragment$$Lambda$1 implements Runnable {

    private final FaceDetectionLoginFragment fragment;

    private FaceDetectionLoginFragment$$Lambda$1(FaceDetectionLoginFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only way to build one, since the constructor is private; each call returns a new instance.
     */
    public static Runnable create(FaceDetectionLoginFragment fragment) {
        return new FaceDetectionLoginFragment$$Lambda$1(fragment);
    }

    @Override
    public void run() {
        fragment.runScheduledTask();
    }
}
