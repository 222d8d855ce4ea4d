/*
 * Each animation frame sets the rotation of the rotatingView on the listener's fragment to the
 * animator's current value.
 */
package com.meituan.android.yoda.fragment;

import android.animation.ValueAnimator;

public class BlockTouthAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

  final SliderDialogFragment.OnBlockTouthListener listener;

  BlockTouthAnimatorUpdateListener(SliderDialogFragment.OnBlockTouthListener listener) {
    this.listener = listener;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animator) {
    // Frames are skipped while the view is null; the value must be an Integer, so the cast assumes
    // an integer animator such as ofInt.
    if (listener.fragment.rotatingView != null)
      listener.fragment.rotatingView.setRotation(((Integer) animator.getAnimatedValue()).intValue());
  }

}
