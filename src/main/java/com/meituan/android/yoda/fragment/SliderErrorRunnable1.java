package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.retrofit.Error;

/**
 * Runnable holding a fixed fragment and error, handed to showErrorAndResetBlock when run, so the call
 * can be deferred.
 */
public final class SliderErrorRunnable1 implements Runnable {
  private final SliderDialogFragment fragment;
  private final Error error;

  private SliderErrorRunnable1(SliderDialogFragment fragment, Error error) {
    this.fragment = fragment;
    this.error = error;
  }

  public static Runnable create(SliderDialogFragment fragment, Error error) {
    return new SliderErrorRunnable1(fragment, error);
  }

  @Override
  public void run() {
    fragment.showErrorAndResetBlock(error);
  }
}
