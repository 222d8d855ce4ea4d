/*
 * Turns a view click into a call to FaceDetectionSubFragment2$5.lambda$onLiveCheckPass$1, which
 * receives the instance captured when the listener was built and the clicked view.
 */
package com.meituan.android.yoda.fragment.face;

import android.view.View;

final /* synthetic */ class FaceDetectionSubFragment2$5$$Lambda$4 implements View.OnClickListener {
    private final FaceDetectionSubFragment2$5 arg$1;

    private FaceDetectionSubFragment2$5$$Lambda$4(FaceDetectionSubFragment2$5 faceDetectionSubFragment2$5) {
        this.arg$1 = faceDetectionSubFragment2$5;
    }

    /**
     * The constructor is private, so listeners are created only through this factory.
     */
    public static View.OnClickListener lambdaFactory$(FaceDetectionSubFragment2$5 faceDetectionSubFragment2$5) {
        return new FaceDetectionSubFragment2$5$$Lambda$4(faceDetectionSubFragment2$5);
    }

    @Override
    public void onClick(View view) {
        FaceDetectionSubFragment2$5.lambda$onLiveCheckPass$1(this.arg$1, view);
    }
}
