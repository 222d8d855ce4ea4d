/*
 * A click listener that keeps a fragment and a map, and on each click forwards both, plus the
 * clicked view, to the fragment class's static access$8700.
 */
package com.meituan.android.yoda.fragment.face;

import android.view.View;

import java.util.HashMap;

final /* synthetic */
class FaceDetectionSubFragment2$$Lambda$8 implements View.OnClickListener {

  private final FaceDetectionSubFragment2 arg$1;

  private final HashMap arg$2;

  private FaceDetectionSubFragment2$$Lambda$8(FaceDetectionSubFragment2 fragment,
      HashMap map) {
    this.arg$1 = fragment;
    this.arg$2 = map;
  }

  public static View.OnClickListener lambdaFactory$(FaceDetectionSubFragment2 fragment, HashMap map) {
    return new FaceDetectionSubFragment2$$Lambda$8(fragment, map);
  }

  @Override
  public void onClick(View view) {
    // Every click passes the same map object, so changes made to it carry over between clicks.
    FaceDetectionSubFragment2.access$8700(this.arg$1, this.arg$2, view);
  }
}
