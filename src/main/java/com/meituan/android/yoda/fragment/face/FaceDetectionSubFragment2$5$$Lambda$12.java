package com.meituan.android.yoda.fragment.face;

import android.view.View;

import com.meituan.android.yoda.retrofit.Error;

/**
 * Click listener that captures an Error. Each click passes the owner, that error and then the view
 * to access$7200.
 */
final /* synthetic */
class FaceDetectionSubFragment2$5$$Lambda$12 implements View.OnClickListener {

  private final FaceDetectionSubFragment2$5 arg$1;

  private final Error arg$2;

  private FaceDetectionSubFragment2$5$$Lambda$12(FaceDetectionSubFragment2$5 outer,
      Error error) {
    this.arg$1 = outer;
    this.arg$2 = error;
  }

  public static View.OnClickListener lambdaFactory$(FaceDetectionSubFragment2$5 outer,
      Error error) {
    return new FaceDetectionSubFragment2$5$$Lambda$12(outer, error);
  }

  @Override
  public void onClick(View view) {
    FaceDetectionSubFragment2$5.access$7200(this.arg$1, this.arg$2, view);
  }
}
