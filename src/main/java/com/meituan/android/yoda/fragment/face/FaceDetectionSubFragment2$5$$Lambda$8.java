package com.meituan.android.yoda.fragment.face;

import android.view.View;

import com.meituan.android.yoda.retrofit.Error;

/**
 * Click listener for lambda$onSendFail$4 that keeps the Error given to lambdaFactory$, so every
 * click passes that same Error and the view.
 */
final /* synthetic */ class FaceDetectionSubFragment2$5$$Lambda$8 implements View.OnClickListener {
    private final FaceDetectionSubFragment2$5 arg$1;
    private final Error arg$2;

    private FaceDetectionSubFragment2$5$$Lambda$8(FaceDetectionSubFragment2$5 faceDetectionSubFragment2$5, Error error) {
        this.arg$1 = faceDetectionSubFragment2$5;
        this.arg$2 = error;
    }

    public static View.OnClickListener lambdaFactory$(FaceDetectionSubFragment2$5 faceDetectionSubFragment2$5, Error error) {
        return new FaceDetectionSubFragment2$5$$Lambda$8(faceDetectionSubFragment2$5, error);
    }

    @Override
    public void onClick(View view) {
        FaceDetectionSubFragment2$5.lambda$onSendFail$4(this.arg$1, this.arg$2, view);
    }
}
