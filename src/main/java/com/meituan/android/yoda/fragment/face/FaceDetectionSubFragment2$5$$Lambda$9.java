package com.meituan.android.yoda.fragment.face;

import android.view.View;

/**
 * Click listener for lambda$onSendFail$3; unlike Lambda$8 it holds no Error, so the handler gets
 * only the instance and view.
 */
final /* synthetic */ class FaceDetectionSubFragment2$5$$Lambda$9 implements View.OnClickListener {
    private final FaceDetectionSubFragment2$5 arg$1;

    private FaceDetectionSubFragment2$5$$Lambda$9(FaceDetectionSubFragment2$5 faceDetectionSubFragment2$5) {
        this.arg$1 = faceDetectionSubFragment2$5;
    }

    public static View.OnClickListener lambdaFactory$(FaceDetectionSubFragment2$5 faceDetectionSubFragment2$5) {
        return new FaceDetectionSubFragment2$5$$Lambda$9(faceDetectionSubFragment2$5);
    }

    @Override
    public void onClick(View view) {
        FaceDetectionSubFragment2$5.lambda$onSendFail$3(this.arg$1, view);
    }
}
