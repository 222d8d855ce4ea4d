package com.meituan.android.yoda.fragment.face;

import android.view.View;

/**
 * Click listener that forwards its captured owner and the clicked view to access$8000.
 */
final /* synthetic */
class FaceDetectionSubFragment2$5$$Lambda$10 implements View.OnClickListener {

  private final FaceDetectionSubFragment2$5 arg$1;

  private FaceDetectionSubFragment2$5$$Lambda$10(FaceDetectionSubFragment2$5 outer) {
    this.arg$1 = outer;
  }

  public static View.OnClickListener lambdaFactory$(FaceDetectionSubFragment2$5 outer) {
    return new FaceDetectionSubFragment2$5$$Lambda$10(outer);
  }

  @Override
  public void onClick(View view) {
    FaceDetectionSubFragment2$5.access$8000(this.arg$1, view);
  }
}
