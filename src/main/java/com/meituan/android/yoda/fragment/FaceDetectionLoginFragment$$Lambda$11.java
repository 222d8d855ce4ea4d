package com.meituan.android.yoda.fragment;

/**
 * Runnable that invokes access$5100 on the captured fragment each time it runs. It holds no other
 * state.
 */
public final class FaceDetectionLoginFragment$$Lambda$11 implements Runnable {

    private final FaceDetectionLoginFragment fragment;

    private FaceDetectionLoginFragment$$Lambda$11(FaceDetectionLoginFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(FaceDetectionLoginFragment fragment) {
        return new FaceDetectionLoginFragment$$Lambda$11(fragment);
    }

    @Override
    public void run() {
        FaceDetectionLoginFragment.access$5100(fragment);
    }
}
