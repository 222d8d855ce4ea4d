/*
 * Reveals a polyline step by step by animating an emerge progress from 0 toward 1 or -1, with the
 * sign chosen by which end of the line matches the EmergeAnimation's start point. Timing, repeat
 * settings and lifecycle callbacks come from the description as in BaseAnimator. This class,
 * however, extends ValueAnimator directly and drives an IPolyline, which it casts to
 * LineAnnotation when writing. Each frame sets the progress and marks the line finished once the
 * progress equals the target.
 */
package com.sankuai.meituan.mapsdk.api.model.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import com.sankuai.meituan.mapsdk.core.annotations.LineAnnotation;
import com.sankuai.meituan.mapsdk.maps.interfaces.IPolyline;
import com.sankuai.meituan.mapsdk.maps.model.animation.Animation;
import com.sankuai.meituan.mapsdk.maps.model.animation.EmergeAnimation;

public class EmergeAnimator extends ValueAnimator {
    public IPolyline polyline;
    public EmergeAnimation emergeAnimation;
    /**
     * Target progress is 1, -1 or 0; with 0 the range is 0 to 0 and frames leave the line
     * untouched.
     */
    public float direction;

    public EmergeAnimator(final IPolyline polyline, final EmergeAnimation emergeAnimation) {
        this.direction = 0.0f;
        this.polyline = polyline;
        this.emergeAnimation = emergeAnimation;
        this.setDuration(emergeAnimation.getDuration());
        this.setRepeatCount(emergeAnimation.getRepeatCount());
        this.setInterpolator(emergeAnimation.getInterpolator());
        this.setRepeatMode((emergeAnimation.getRepeatMode() == Animation.RepeatMode.RESTART) ? 1 : 2);
        this.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(final Animator animation) {
                if (emergeAnimation.getAnimationListener() != null) {
                    emergeAnimation.getAnimationListener().onAnimationCancel(animation);
                }
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                if (emergeAnimation.getAnimationListener() != null) {
                    emergeAnimation.getAnimationListener().onAnimationEnd();
                }
            }

            @Override
            public void onAnimationStart(final Animator animation) {
                if (emergeAnimation.getAnimationListener() != null) {
                    emergeAnimation.getAnimationListener().onAnimationStart();
                }
            }
        });
        this.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                if (EmergeAnimator.this.direction != 0.0f && polyline != null) {
                    // The finished flag is true only on exact equality. For example, at fraction
                    // 1, 0 + 1 × (-1 − 0) gives exactly -1 for a line emerging from its last
                    // vertex.
                    final float step = (float)animation.getAnimatedValue();
                    ((LineAnnotation)polyline).setEmergeProgress(step, false);
                    ((LineAnnotation)polyline).setEmergeFinished(step == EmergeAnimator.this.direction);
                }
                if (emergeAnimation.getAnimationListener() != null) {
                    emergeAnimation.getAnimationListener().onAnimationUpdate(animation);
                }
            }
        });
        // 1 when the start point is the first vertex, -1 when it is the last, otherwise 0
        if (polyline.getPoints() != null && !polyline.getPoints().isEmpty() && emergeAnimation.getStartPoint() != null) {
            // The first vertex is tested before the last, so a closed line whose ends both equal
            // the start point emerges forward.
            if (polyline.getPoints().get(0).equals(emergeAnimation.getStartPoint())) {
                this.direction = 1.0f;
            }
            else if (polyline.getPoints().get(polyline.getPoints().size() - 1).equals(emergeAnimation.getStartPoint())) {
                this.direction = -1.0f;
            }
        }
        this.setObjectValues(0.0f, this.direction);
    }

    @Override
    public void cancel() {
        // Cancels only a running animator, then drops every update listener, so later frames
        // neither move the line nor reach onAnimationUpdate.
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
