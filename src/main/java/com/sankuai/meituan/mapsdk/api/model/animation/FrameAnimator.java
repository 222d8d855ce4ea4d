/*
 * Plays a frame-by-frame icon animation on a pictorial. It animates an integer index across the
 * FrameAnimation's bitmap array and sets the indexed bitmap as the icon on each frame. Like
 * BaseAnimator, it copies timing and repeat settings from the description and forwards lifecycle
 * and update events to its listener, but it drives an IPictorial instead of a marker. The
 * anonymous listeners reach the fields through this class's static accessors.
 */
package com.sankuai.meituan.mapsdk.api.model.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import com.sankuai.meituan.mapsdk.maps.interfaces.IPictorial;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.animation.Animation;
import com.sankuai.meituan.mapsdk.maps.model.animation.FrameAnimation;

public class FrameAnimator extends ValueAnimator {
    public FrameAnimation frameAnimation;
    /**
     * Taken once from the description at construction; the index range and every icon lookup use
     * this same array.
     */
    public BitmapDescriptor[] frames;
    public IPictorial pictorial;

    public FrameAnimator(final IPictorial pictorial, final FrameAnimation frameAnimation) {
        this.pictorial = pictorial;
        this.frameAnimation = frameAnimation;
        this.frames = frameAnimation.getFrames();
        this.setDuration(this.frameAnimation.getDuration());
        this.setRepeatCount(this.frameAnimation.getRepeatCount());
        this.setInterpolator(this.frameAnimation.getInterpolator());
        this.setRepeatMode((this.frameAnimation.getRepeatMode() == Animation.RepeatMode.RESTART) ? 1 : 2);
        // Integer endpoints make the animator interpolate with integer truncation. With 5 frames
        // the range is 0 to 4, and at fraction 0.6 the value 2.4 becomes index 2, so the last
        // frame shows only when the fraction reaches 1.
        this.setObjectValues(0, this.frames.length - 1);
        this.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(final Animator animation) {
                if (FrameAnimator.getAnimationOf(FrameAnimator.this).getAnimationListener() != null) {
                    FrameAnimator.getAnimationOf(FrameAnimator.this).getAnimationListener().onAnimationCancel(animation);
                }
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                if (FrameAnimator.getAnimationOf(FrameAnimator.this).getAnimationListener() != null) {
                    FrameAnimator.getAnimationOf(FrameAnimator.this).getAnimationListener().onAnimationEnd();
                }
            }

            @Override
            public void onAnimationStart(final Animator animation) {
                if (FrameAnimator.getAnimationOf(FrameAnimator.this).getAnimationListener() != null) {
                    FrameAnimator.getAnimationOf(FrameAnimator.this).getAnimationListener().onAnimationStart();
                }
            }
        });
        this.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                final int index = (int)animation.getAnimatedValue();
                // The icon changes before the listener's update callback runs, so the listener
                // sees the new frame.
                FrameAnimator.getPictorialOf(FrameAnimator.this).setIcon(FrameAnimator.getFramesOf(FrameAnimator.this)[index]);
                if (FrameAnimator.getAnimationOf(FrameAnimator.this).getAnimationListener() != null) {
                    FrameAnimator.getAnimationOf(FrameAnimator.this).getAnimationListener().onAnimationUpdate(animation);
                }
            }
        });
    }

    /**
     * Static accessor used by the anonymous listeners to read the description.
     */
    public static FrameAnimation getAnimationOf(final FrameAnimator frameAnimator) {
        return frameAnimator.frameAnimation;
    }

    public static BitmapDescriptor[] getFramesOf(final FrameAnimator frameAnimator) {
        return frameAnimator.frames;
    }

    public static IPictorial getPictorialOf(final FrameAnimator frameAnimator) {
        return frameAnimator.pictorial;
    }

    public BitmapDescriptor[] getFrames() {
        return this.frames;
    }

    @Override
    public void cancel() {
        // Cancels only while running. Unlike the marker and emerge animators, it keeps its update
        // listener, so starting again still swaps icons.
        if (this.isRunning()) {
            super.cancel();
        }
    }
}
