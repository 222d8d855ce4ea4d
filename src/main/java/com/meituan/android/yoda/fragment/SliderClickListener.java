package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Click listener that forwards the clicked view to onCloseClick on the captured
 * fragment.
 */
public final class SliderClickListener implements View.OnClickListener {
  private final SliderDialogFragment fragment;

  private SliderClickListener(SliderDialogFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener create(SliderDialogFragment fragment) {
    return new SliderClickListener(fragment);
  }

  @Override
  public void onClick(View v) {
    fragment.onCloseClick(v);
  }
}
