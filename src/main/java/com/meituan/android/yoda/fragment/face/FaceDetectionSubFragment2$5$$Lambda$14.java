package com.meituan.android.yoda.fragment.face;

/**
 * Runnable that forwards to lambda$onAttachFailDueToInit$8 and holds nothing beyond the
 * FaceDetectionSubFragment2$5 reference.
 */
final /* synthetic */ class FaceDetectionSubFragment2$5$$Lambda$14 implements Runnable {
    private final FaceDetectionSubFragment2$5 arg$1;

    private FaceDetectionSubFragment2$5$$Lambda$14(FaceDetectionSubFragment2$5 faceDetectionSubFragment2$5) {
        this.arg$1 = faceDetectionSubFragment2$5;
    }

    /**
     * Every call builds a new instance, so two factory calls never return the same object.
     */
    public static Runnable lambdaFactory$(FaceDetectionSubFragment2$5 faceDetectionSubFragment2$5) {
        return new FaceDetectionSubFragment2$5$$Lambda$14(faceDetectionSubFragment2$5);
    }

    @Override
    public void run() {
        FaceDetectionSubFragment2$5.lambda$onAttachFailDueToInit$8(this.arg$1);
    }
}
