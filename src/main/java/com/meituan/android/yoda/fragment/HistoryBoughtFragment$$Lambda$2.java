package com.meituan.android.yoda.fragment;

/**
 * Runnable bound to one fragment; every run calls that fragment's loadData again.
 */
final public class HistoryBoughtFragment$$Lambda$2 implements Runnable{
  private final HistoryBoughtFragment arg$1;

  private HistoryBoughtFragment$$Lambda$2(HistoryBoughtFragment arg$1) {this.arg$1 = arg$1;}

  public static Runnable create(HistoryBoughtFragment arg$1) {return new HistoryBoughtFragment$$Lambda$2(arg$1);}

  @Override public void run() {this.arg$1.loadData();}
}
