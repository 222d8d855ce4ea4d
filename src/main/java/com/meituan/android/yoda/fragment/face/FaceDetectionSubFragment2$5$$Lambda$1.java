package com.meituan.android.yoda.fragment.face;

/**
 * Runnable that hands the captured string to access$7600 on the captured
 * FaceDetectionSubFragment2$5 instance.
 */
final /* synthetic */
class FaceDetectionSubFragment2$5$$Lambda$1 implements Runnable {

  private final FaceDetectionSubFragment2$5 arg$1;

  private final String arg$2;

  private FaceDetectionSubFragment2$5$$Lambda$1(FaceDetectionSubFragment2$5 outer,
      String text) {
    this.arg$1 = outer;
    this.arg$2 = text;
  }

  public static Runnable lambdaFactory$(FaceDetectionSubFragment2$5 outer, String text) {
    return new FaceDetectionSubFragment2$5$$Lambda$1(outer, text);
  }

  @Override
  public void run() {
    FaceDetectionSubFragment2$5.access$7600(this.arg$1, this.arg$2);
  }
}
