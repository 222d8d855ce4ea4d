package com.meituan.android.yoda.fragment.face;

/**
 * Runnable bound to one fragment. Running it calls runPendingTask on that fragment, on whichever
 * thread executes it.
 */
final /* synthetic */
class FaceDetectionSubFragment2$$Lambda$1 implements Runnable {

  private final FaceDetectionSubFragment2 arg$1;

  private FaceDetectionSubFragment2$$Lambda$1(FaceDetectionSubFragment2 fragment) {
    this.arg$1 = fragment;
  }

  public static Runnable lambdaFactory$(FaceDetectionSubFragment2 fragment) {
    return new FaceDetectionSubFragment2$$Lambda$1(fragment);
  }

  @Override
  public void run() {
    this.arg$1.runPendingTask();
  }
}
