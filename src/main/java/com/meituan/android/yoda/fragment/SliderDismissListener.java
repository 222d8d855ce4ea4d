package com.meituan.android.yoda.fragment;

import android.content.DialogInterface;

import com.meituan.android.yoda.retrofit.Error;

/**
 * Dismiss listener carrying text and error captured at creation; the dismissed dialog is passed
 * along with them to onRefusalDismissed.
 */
public final class SliderDismissListener implements DialogInterface.OnDismissListener {
  private final SliderDialogFragment fragment;
  private final String text;
  private final Error error;

  private SliderDismissListener(SliderDialogFragment fragment, String text, Error error) {
    this.fragment = fragment;
    this.text = text;
    this.error = error;
  }

  public static DialogInterface.OnDismissListener create(SliderDialogFragment fragment, String text, Error error) {
    return new SliderDismissListener(fragment, text, error);
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    fragment.onRefusalDismissed(text, error, dialog);
  }
}
