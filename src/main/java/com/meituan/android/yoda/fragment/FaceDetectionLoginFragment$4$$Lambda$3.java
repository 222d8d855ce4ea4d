package com.meituan.android.yoda.fragment;

/**
 * Posted by the upload-failure retry button. It dismisses the dialog, clears dialogShowing and
 * retries.
 */
public final class FaceDetectionLoginFragment$4$$Lambda$3 implements Runnable {

    private final FaceDetectionLoginFragment$4 owner;

    private FaceDetectionLoginFragment$4$$Lambda$3(FaceDetectionLoginFragment$4 owner) {
        this.owner = owner;
    }

    public static Runnable create(FaceDetectionLoginFragment$4 owner) {
        return new FaceDetectionLoginFragment$4$$Lambda$3(owner);
    }

    @Override
    public void run() {
        owner.retryUpload();
    }
}
