package com.meituan.android.yoda.fragment.face;

/**
 * Runnable posted by access$7100. It calls access$5500, which dismisses the dialog and retries the
 * upload.
 */
final /* synthetic */
class FaceDetectionSubFragment2$3$$Lambda$3 implements Runnable {

  private final FaceDetectionSubFragment2$3 arg$1;

  private FaceDetectionSubFragment2$3$$Lambda$3(FaceDetectionSubFragment2$3 outer) {
    this.arg$1 = outer;
  }

  public static Runnable lambdaFactory$(FaceDetectionSubFragment2$3 outer) {
    return new FaceDetectionSubFragment2$3$$Lambda$3(outer);
  }

  @Override
  public void run() {
    FaceDetectionSubFragment2$3.access$5500(this.arg$1);
  }
}
