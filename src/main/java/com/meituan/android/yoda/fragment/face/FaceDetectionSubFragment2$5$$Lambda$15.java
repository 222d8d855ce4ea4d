package com.meituan.android.yoda.fragment.face;

/**
 * Delays lambda$onCheckCameraSuccess$2 until run(); the FaceDetectionSubFragment2$5 it acts on is
 * fixed at construction.
 */
final /* synthetic */ class FaceDetectionSubFragment2$5$$Lambda$15 implements Runnable {
    private final FaceDetectionSubFragment2$5 arg$1;

    private FaceDetectionSubFragment2$5$$Lambda$15(FaceDetectionSubFragment2$5 faceDetectionSubFragment2$5) {
        this.arg$1 = faceDetectionSubFragment2$5;
    }

    public static Runnable lambdaFactory$(FaceDetectionSubFragment2$5 faceDetectionSubFragment2$5) {
        return new FaceDetectionSubFragment2$5$$Lambda$15(faceDetectionSubFragment2$5);
    }

    @Override
    public void run() {
        FaceDetectionSubFragment2$5.lambda$onCheckCameraSuccess$2(this.arg$1);
    }
}
