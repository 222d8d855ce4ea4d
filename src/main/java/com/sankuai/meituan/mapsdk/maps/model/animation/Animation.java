/*
 * Base for the map-object animations. Each subclass passes its fixed AnimationType to the
 * protected constructor, and the shared settings (duration, repeat count and mode, interpolator,
 * listener) go through plain accessors. Nothing here plays an animation; it only holds values that
 * a player reads.
 */
package com.sankuai.meituan.mapsdk.maps.model.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

public abstract class Animation {
    private final AnimationType type;
    /**
     * 0 until setDuration runs; a negative value is not rejected.
     */
    private long duration;
    /**
     * 0 until set.
     */
    private int repeatCount;
    /**
     * RESTART unless changed; a null passed to setRepeatMode is stored as is.
     */
    private RepeatMode repeatMode = RepeatMode.RESTART;
    /**
     * Null until set, and the listener below is also null until set.
     */
    private Interpolator interpolator;
    private AnimationListener animationListener;

    protected Animation(AnimationType type) {
        this.type = type;
    }

    public AnimationType getType() {
        return type;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * -1 repeats for ever.
     */
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public Interpolator getInterpolator() {
        return interpolator;
    }

    public void setAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    public AnimationListener getAnimationListener() {
        return animationListener;
    }

    /**
     * The animator that each type is played with (AnimationFactory).
     */
    public enum AnimationType {
        ALPHA, SCALE, TRANSLATE, ROTATE, SET, EMERGE, FRAME
    }

    public enum RepeatMode {
        RESTART, REVERSE
    }

    /**
     * onAnimationCancel receives the Android Animator being run and onAnimationUpdate receives the
     * ValueAnimator; the other two callbacks take no argument.
     */
    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel(Animator animator);

        void onAnimationUpdate(ValueAnimator animator);
    }
}
