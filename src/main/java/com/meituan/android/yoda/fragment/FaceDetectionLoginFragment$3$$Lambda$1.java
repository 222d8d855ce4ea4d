package com.meituan.android.yoda.fragment;

/**
 * Posted 200 ms after a successful prompt response. It starts the preview and records the start
 * time.
 */
public final class FaceDetectionLoginFragment$3$$Lambda$1 implements Runnable {

    private final FaceDetectionLoginFragment$3 owner;

    private FaceDetectionLoginFragment$3$$Lambda$1(FaceDetectionLoginFragment$3 owner) {
        this.owner = owner;
    }

    public static Runnable create(FaceDetectionLoginFragment$3 owner) {
        return new FaceDetectionLoginFragment$3$$Lambda$1(owner);
    }

    @Override
    public void run() {
        owner.startPreviewAndMarkTime();
    }
}
