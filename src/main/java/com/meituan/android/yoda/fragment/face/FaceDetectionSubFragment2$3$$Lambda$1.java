package com.meituan.android.yoda.fragment.face;

import android.view.View;

/**
 * Positive-button listener for the upload-failure dialog. It only forwards to access$7100, which
 * posts the retry.
 */
final /* synthetic */
class FaceDetectionSubFragment2$3$$Lambda$1 implements View.OnClickListener {

  private final FaceDetectionSubFragment2$3 arg$1;

  private FaceDetectionSubFragment2$3$$Lambda$1(FaceDetectionSubFragment2$3 outer) {
    this.arg$1 = outer;
  }

  public static View.OnClickListener lambdaFactory$(FaceDetectionSubFragment2$3 outer) {
    return new FaceDetectionSubFragment2$3$$Lambda$1(outer);
  }

  @Override
  public void onClick(View view) {
    FaceDetectionSubFragment2$3.access$7100(this.arg$1, view);
  }
}
