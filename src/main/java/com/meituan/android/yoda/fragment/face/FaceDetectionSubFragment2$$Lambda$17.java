package com.meituan.android.yoda.fragment.face;

/**
 * Runnable that calls access$7400 on the captured fragment. It carries no other state.
 */
final /* synthetic */
class FaceDetectionSubFragment2$$Lambda$17 implements Runnable {

  private final FaceDetectionSubFragment2 arg$1;

  private FaceDetectionSubFragment2$$Lambda$17(FaceDetectionSubFragment2 fragment) {
    this.arg$1 = fragment;
  }

  public static Runnable lambdaFactory$(FaceDetectionSubFragment2 fragment) {
    return new FaceDetectionSubFragment2$$Lambda$17(fragment);
  }

  @Override
  public void run() {
    FaceDetectionSubFragment2.access$7400(this.arg$1);
  }
}
