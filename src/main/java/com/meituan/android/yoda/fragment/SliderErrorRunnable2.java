package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.retrofit.Error;

/**
 * Same shape for showVerifyError: the fragment and error are fixed at creation and passed
 * unchanged on each run.
 */
public final class SliderErrorRunnable2 implements Runnable {
  private final SliderDialogFragment fragment;
  private final Error error;

  private SliderErrorRunnable2(SliderDialogFragment fragment, Error error) {
    this.fragment = fragment;
    this.error = error;
  }

  public static Runnable create(SliderDialogFragment fragment, Error error) {
    return new SliderErrorRunnable2(fragment, error);
  }

  @Override
  public void run() {
    fragment.showVerifyError(error);
  }
}
