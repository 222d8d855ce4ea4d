/*
 * Keeps a fragment, a map, a string and a file from construction, and on each run passes them
 * unchanged and in that order to the fragment class's static access$8300.
 */
package com.meituan.android.yoda.fragment.face;

import java.io.File;
import java.util.HashMap;

final /* synthetic */
class FaceDetectionSubFragment2$$Lambda$16 implements Runnable {

  private final FaceDetectionSubFragment2 arg$1;

  private final HashMap arg$2;

  private final String arg$3;

  private final File arg$4;

  private FaceDetectionSubFragment2$$Lambda$16(FaceDetectionSubFragment2 fragment,
      HashMap map, String text, File file) {
    this.arg$1 = fragment;
    this.arg$2 = map;
    this.arg$3 = text;
    this.arg$4 = file;
  }

  public static Runnable lambdaFactory$(FaceDetectionSubFragment2 fragment, HashMap map,
      String text, File file) {
    // This factory is the only way to build one, as the constructor is private; arguments are
    // stored as given, nulls included.
    return new FaceDetectionSubFragment2$$Lambda$16(fragment, map, text, file);
  }

  @Override
  public void run() {
    FaceDetectionSubFragment2.access$8300(this.arg$1, this.arg$2, this.arg$3, this.arg$4);
  }
}
