package com.meituan.android.yoda.fragment;

/**
 * Runnable that forwards to access$4800 on the captured fragment. Each create call returns a new
 * instance.
 */
public final class FaceDetectionLoginFragment$$Lambda$2 implements Runnable {

    private final FaceDetectionLoginFragment fragment;

    private FaceDetectionLoginFragment$$Lambda$2(FaceDetectionLoginFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(FaceDetectionLoginFragment fragment) {
        return new FaceDetectionLoginFragment$$Lambda$2(fragment);
    }

    @Override
    public void run() {
        FaceDetectionLoginFragment.access$4800(fragment);
    }
}
