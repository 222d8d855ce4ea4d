package com.meituan.android.yoda.fragment;

/**
 * Posted from the network retry button, so dismissal and retry run later on the fragment's
 * handler, not inside the click callback.
 */
public final class FaceDetectionLoginFragment$3$$Lambda$8 implements Runnable {

    private final FaceDetectionLoginFragment$3 owner;

    private FaceDetectionLoginFragment$3$$Lambda$8(FaceDetectionLoginFragment$3 owner) {
        this.owner = owner;
    }

    public static Runnable create(FaceDetectionLoginFragment$3 owner) {
        return new FaceDetectionLoginFragment$3$$Lambda$8(owner);
    }

    @Override
    public void run() {
        owner.retryAfterNetworkError();
    }
}
