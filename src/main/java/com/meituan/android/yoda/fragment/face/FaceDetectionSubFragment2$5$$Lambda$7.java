package com.meituan.android.yoda.fragment.face;

/**
 * Runs lambda$onCheckVerifyFail$7; unlike Lambda$6 it holds no string, only the
 * FaceDetectionSubFragment2$5 instance.
 */
final /* synthetic */ class FaceDetectionSubFragment2$5$$Lambda$7 implements Runnable {
    private final FaceDetectionSubFragment2$5 arg$1;

    private FaceDetectionSubFragment2$5$$Lambda$7(FaceDetectionSubFragment2$5 faceDetectionSubFragment2$5) {
        this.arg$1 = faceDetectionSubFragment2$5;
    }

    public static Runnable lambdaFactory$(FaceDetectionSubFragment2$5 faceDetectionSubFragment2$5) {
        return new FaceDetectionSubFragment2$5$$Lambda$7(faceDetectionSubFragment2$5);
    }

    @Override
    public void run() {
        FaceDetectionSubFragment2$5.lambda$onCheckVerifyFail$7(this.arg$1);
    }
}
