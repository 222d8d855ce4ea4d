package com.meituan.android.yoda.fragment.face;

import android.view.View;

import com.meituan.android.yoda.retrofit.Error;

final /* synthetic */
class FaceDetectionSubFragment2$$Lambda$6 implements View.OnClickListener {

  private final FaceDetectionSubFragment2 arg$1;

  private final Error arg$2;

  private final String arg$3;

  /**
   * Fields are assigned out of parameter order: error goes to arg$2 and text goes to arg$3.
   */
  private FaceDetectionSubFragment2$$Lambda$6(FaceDetectionSubFragment2 fragment, String text,
      Error error) {
    this.arg$1 = fragment;
    this.arg$2 = error;
    this.arg$3 = text;
  }

  public static View.OnClickListener lambdaFactory$(FaceDetectionSubFragment2 fragment, String text,
      Error error) {
    return new FaceDetectionSubFragment2$$Lambda$6(fragment, text, error);
  }

  /**
   * The call puts the original order back: fragment, text, error, then the clicked view.
   */
  @Override
  public void onClick(View view) {
    FaceDetectionSubFragment2.access$7900(this.arg$1, this.arg$3, this.arg$2, view);
  }
}
