package com.meituan.android.yoda.fragment.face;

import android.view.View;

/**
 * Click listener for lambda$onStartNetworkCheck$5; the constructor is private, so instances come
 * only from lambdaFactory$, which never reuses one.
 */
final /* synthetic */ class FaceDetectionSubFragment2$5$$Lambda$5 implements View.OnClickListener {
    private final FaceDetectionSubFragment2$5 arg$1;

    private FaceDetectionSubFragment2$5$$Lambda$5(FaceDetectionSubFragment2$5 faceDetectionSubFragment2$5) {
        this.arg$1 = faceDetectionSubFragment2$5;
    }

    public static View.OnClickListener lambdaFactory$(FaceDetectionSubFragment2$5 faceDetectionSubFragment2$5) {
        return new FaceDetectionSubFragment2$5$$Lambda$5(faceDetectionSubFragment2$5);
    }

    @Override
    public void onClick(View view) {
        FaceDetectionSubFragment2$5.lambda$onStartNetworkCheck$5(this.arg$1, view);
    }
}
