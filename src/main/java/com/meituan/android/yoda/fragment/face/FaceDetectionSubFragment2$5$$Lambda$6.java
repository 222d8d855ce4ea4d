package com.meituan.android.yoda.fragment.face;

/**
 * Runnable whose final field holds the string given to lambdaFactory$, so
 * lambda$onCheckVerifyFail$6 always receives that same string.
 */
final /* synthetic */ class FaceDetectionSubFragment2$5$$Lambda$6 implements Runnable {
    private final FaceDetectionSubFragment2$5 arg$1;
    private final String arg$2;

    private FaceDetectionSubFragment2$5$$Lambda$6(FaceDetectionSubFragment2$5 faceDetectionSubFragment2$5, String str) {
        this.arg$1 = faceDetectionSubFragment2$5;
        this.arg$2 = str;
    }

    public static Runnable lambdaFactory$(FaceDetectionSubFragment2$5 faceDetectionSubFragment2$5, String str) {
        return new FaceDetectionSubFragment2$5$$Lambda$6(faceDetectionSubFragment2$5, str);
    }

    @Override
    public void run() {
        FaceDetectionSubFragment2$5.lambda$onCheckVerifyFail$6(this.arg$1, this.arg$2);
    }
}
