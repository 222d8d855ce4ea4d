package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.interfaces.IEventParamCallback;

import java.util.ArrayList;

/**
 * Holds one fragment and hands each event's argument, cast to ArrayList, on to that fragment.
 */
final public class HistoryBoughtFragment$$Lambda$1 implements IEventParamCallback{
  private final HistoryBoughtFragment arg$1;

  private HistoryBoughtFragment$$Lambda$1(HistoryBoughtFragment arg$1) {this.arg$1 = arg$1;}

  public static IEventParamCallback create(HistoryBoughtFragment arg$1) {return new HistoryBoughtFragment$$Lambda$1(arg$1);}

  @Override public void onEvent(Object arg) {HistoryBoughtFragment.access$3800(this.arg$1, (ArrayList) arg);}
}
