/*
 * Common base for the marker animators. It copies duration, repeat count, interpolator and repeat
 * mode from an Animation description into a ValueAnimator and forwards lifecycle events to that
 * description's listener. On each frame the update listener first calls the subclass's
 * updateValue, then notifies the listener, so listener code sees the marker already changed.
 * Subclasses set the start and end values after this constructor returns.
 */
package com.sankuai.meituan.mapsdk.api.model.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import com.sankuai.meituan.mapsdk.core.interfaces.IMarkerExt;
import com.sankuai.meituan.mapsdk.maps.model.animation.Animation;

public abstract class BaseAnimator extends ValueAnimator {
    public IMarkerExt marker;
    public Animation animation;

    public BaseAnimator(final IMarkerExt marker, final Animation animation) {
        this.marker = marker;
        this.animation = animation;
        this.setDuration(animation.getDuration());
        this.setRepeatCount(animation.getRepeatCount());
        this.setInterpolator(animation.getInterpolator());
        // RESTART maps to 1 and anything else to 2, the values of ValueAnimator.RESTART and
        // ValueAnimator.REVERSE.
        this.setRepeatMode((animation.getRepeatMode() == Animation.RepeatMode.RESTART) ? 1 : 2);
        this.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(final Animator animator) {
                if (animation.getAnimationListener() != null) {
                    animation.getAnimationListener().onAnimationCancel(animator);
                }
            }

            @Override
            public void onAnimationEnd(final Animator animator) {
                if (animation.getAnimationListener() != null) {
                    animation.getAnimationListener().onAnimationEnd();
                }
            }

            @Override
            public void onAnimationStart(final Animator animator) {
                if (animation.getAnimationListener() != null) {
                    animation.getAnimationListener().onAnimationStart();
                }
            }
        });
        this.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animator) {
                BaseAnimator.this.updateValue(animator);
                if (animation.getAnimationListener() != null) {
                    animation.getAnimationListener().onAnimationUpdate(animator);
                }
            }
        });
    }

    public abstract void updateValue(final ValueAnimator animation);

    @Override
    public void cancel() {
        // Does nothing when not running. When it is running, it cancels and then removes every
        // update listener, including the one that calls updateValue, so a later start no longer
        // changes the marker.
        if (this.isRunning()) {
            super.cancel();
            super.removeAllUpdateListeners();
        }
    }

    @Override
    public void start() {
        super.start();
    }
}
