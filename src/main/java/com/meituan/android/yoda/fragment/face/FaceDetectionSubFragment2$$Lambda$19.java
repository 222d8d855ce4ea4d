/*
 * Keeps a fragment and a map from construction, and on each run forwards both, in that order, to
 * the fragment class's static access$7600.
 */
package com.meituan.android.yoda.fragment.face;

import java.util.HashMap;

final /* synthetic */
class FaceDetectionSubFragment2$$Lambda$19 implements Runnable {

  private final FaceDetectionSubFragment2 arg$1;

  private final HashMap arg$2;

  private FaceDetectionSubFragment2$$Lambda$19(FaceDetectionSubFragment2 fragment,
      HashMap map) {
    this.arg$1 = fragment;
    this.arg$2 = map;
  }

  public static Runnable lambdaFactory$(FaceDetectionSubFragment2 fragment, HashMap map) {
    // This factory is the sole entry point, since the constructor is private.
    return new FaceDetectionSubFragment2$$Lambda$19(fragment, map);
  }

  @Override
  public void run() {
    FaceDetectionSubFragment2.access$7600(this.arg$1, this.arg$2);
  }
}
