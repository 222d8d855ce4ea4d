package com.meituan.android.yoda.fragment.face;

import android.view.View;

/**
 * Negative-button listener. It forwards to access$7000, which dismisses the dialog, clears
 * dialogShowing and cancels verification.
 */
final /* synthetic */
class FaceDetectionSubFragment2$3$$Lambda$2 implements View.OnClickListener {

  private final FaceDetectionSubFragment2$3 arg$1;

  private FaceDetectionSubFragment2$3$$Lambda$2(FaceDetectionSubFragment2$3 outer) {
    this.arg$1 = outer;
  }

  public static View.OnClickListener lambdaFactory$(FaceDetectionSubFragment2$3 outer) {
    return new FaceDetectionSubFragment2$3$$Lambda$2(outer);
  }

  @Override
  public void onClick(View view) {
    FaceDetectionSubFragment2$3.access$7000(this.arg$1, view);
  }
}
