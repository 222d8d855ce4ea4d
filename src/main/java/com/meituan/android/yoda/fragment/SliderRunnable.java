package com.meituan.android.yoda.fragment;

/**
 * Runnable whose only state is the fragment; each run calls onLaidOut on it.
 */
public final class SliderRunnable implements Runnable {
  private final SliderDialogFragment fragment;

  private SliderRunnable(SliderDialogFragment fragment) {
    this.fragment = fragment;
  }

  public static Runnable create(SliderDialogFragment fragment) {
    return new SliderRunnable(fragment);
  }

  @Override
  public void run() {
    fragment.onLaidOut();
  }
}
