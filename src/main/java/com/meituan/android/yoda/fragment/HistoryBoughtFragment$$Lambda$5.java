package com.meituan.android.yoda.fragment;

/**
 * Runnable bound to one fragment; each run hands that fragment to a static HistoryBoughtFragment
 * method.
 */
final public class HistoryBoughtFragment$$Lambda$5 implements Runnable{
  private final HistoryBoughtFragment arg$1;

  private HistoryBoughtFragment$$Lambda$5(HistoryBoughtFragment arg$1) {this.arg$1 = arg$1;}

  public static Runnable create(HistoryBoughtFragment arg$1) {return new HistoryBoughtFragment$$Lambda$5(arg$1);}

  @Override public void run() {HistoryBoughtFragment.access$4100(this.arg$1);}
}
