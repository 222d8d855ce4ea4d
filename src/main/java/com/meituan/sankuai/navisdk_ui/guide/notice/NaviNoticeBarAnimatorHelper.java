/*
 * Fades a single view in and out by animating its alpha, keeping at most one show animator and one
 * hide animator. Both show and hide cancel whatever is running before starting. Their listeners
 * clear the stored field once an animator ends or is cancelled. Visibility switches to VISIBLE at
 * the start of a show and to GONE at the end of a hide.
 */
package com.meituan.sankuai.navisdk_ui.guide.notice;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.meituan.sankuai.navisdk_ui.utils.AnimationUtils;

public class NaviNoticeBarAnimatorHelper {

  private final View view;

  private ValueAnimator showAnimator;
  private ValueAnimator hideAnimator;

  public NaviNoticeBarAnimatorHelper(final View pView) {
    view = pView;

  }

  private void cancelAnimators() {
    if (showAnimator != null) {
      showAnimator.cancel();
    }

    if (hideAnimator != null) {
      hideAnimator.cancel();
    }
  }

  private ValueAnimator createAlphaAnimator(final View view, boolean isShow) {
    // The fade-in runs from 0 to 1 on a decelerating curve and the fade-out from 1 to 0 on an
    // accelerating curve, both with duration 100.
    return AnimationUtils.startFloatAnimator(
        isShow ? 0 : 1, isShow ? 1 : 0,
        100,
        isShow
            ? new PathInterpolator(0f, 0f, 0.6f, 1f)
            : new PathInterpolator(0.4f, 0f, 1f, 1f),
        new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator valueAnimator) {
            view.setAlpha((Float) valueAnimator.getAnimatedValue());
          }
        });
  }

  public void hide(final Animator.AnimatorListener pFinishListener) {
    if (view == null) {
      return;
    }

    // A view that is not visible is left as it is, and the finish listener is never called, so
    // callers check isVisible first.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }

    // Cancelled before the new animator is stored, so the old listeners resetting their fields to
    // null cannot wipe out the new reference.
    cancelAnimators();

    hideAnimator = createAlphaAnimator(view, false);
    hideAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationCancel(Animator animator) {
        view.setVisibility(View.GONE);
        hideAnimator = null;
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.GONE);
        hideAnimator = null;
      }
    });

    if (pFinishListener != null) {
      hideAnimator.addListener(pFinishListener);
    }
  }

  public boolean isVisible() {
    if (view == null) {
      return false;
    }

    return view.getVisibility() == View.VISIBLE;
  }

  public void show() {
    if (view == null) {
      return;
    }

    cancelAnimators();

    // Alpha is zeroed before the view becomes visible so it does not appear at full opacity;
    // isVisible turns true at once.
    view.setAlpha(0f);
    view.setVisibility(View.VISIBLE);

    showAnimator = createAlphaAnimator(view, true);
    showAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationCancel(Animator animator) {
        // A cancelled fade-in snaps to full opacity, so a later hide starts from 1.
        view.setAlpha(1f);
        showAnimator = null;
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        showAnimator = null;
      }
    });
  }
}
