package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Click listener bound to one fragment; passes the clicked view to a static HistoryBoughtFragment
 * method.
 */
final public class HistoryBoughtFragment$$Lambda$3 implements View.OnClickListener{
  private final HistoryBoughtFragment arg$1;

  private HistoryBoughtFragment$$Lambda$3(HistoryBoughtFragment arg$1) {this.arg$1 = arg$1;}

  public static View.OnClickListener create(HistoryBoughtFragment arg$1) {return new HistoryBoughtFragment$$Lambda$3(arg$1);}

  @Override public void onClick(View arg0) {HistoryBoughtFragment.access$3900(this.arg$1, arg0);}
}
