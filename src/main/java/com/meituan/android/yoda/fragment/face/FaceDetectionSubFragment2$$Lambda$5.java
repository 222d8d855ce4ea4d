package com.meituan.android.yoda.fragment.face;

import android.view.View;

/**
 * Click listener that holds one fragment and forwards it, with the clicked view, to access$7800.
 */
final /* synthetic */
class FaceDetectionSubFragment2$$Lambda$5 implements View.OnClickListener {

  private final FaceDetectionSubFragment2 arg$1;

  private FaceDetectionSubFragment2$$Lambda$5(FaceDetectionSubFragment2 fragment) {
    this.arg$1 = fragment;
  }

  /**
   * Every call builds a new listener, so instances are never shared between registrations.
   */
  public static View.OnClickListener lambdaFactory$(FaceDetectionSubFragment2 fragment) {
    return new FaceDetectionSubFragment2$$Lambda$5(fragment);
  }

  @Override
  public void onClick(View view) {
    FaceDetectionSubFragment2.access$7800(this.arg$1, view);
  }
}
