/*
 * Base class for a pull-to-refresh loading header. Subclasses respond to the pull stages through
 * the abstract callbacks (pull progress, release, refreshing, complete, reset) and control their
 * frame image. The class plays a non-looping frame animation on a given ImageView through a cached
 * AnimationsContainer, and it reports the end of the animation to an optional listener. It also
 * holds a refresh-complete listener for callers. reset stops the animation and drops both the
 * listener and the animation container.
 */
package com.dianping.shield.component.widgets.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dianping.shield.component.utils.AnimationsContainer;
import com.dianping.shield.preload.ShieldPreloadInterface;

/**
 * Custom loading layout
 */
public abstract class GCLoadingView extends LinearLayout implements ShieldPreloadInterface {

    private AnimationsContainer animationsContainer;
    private AnimationsContainer.FramesSequenceAnimation frameAnimation;

    /**
     * Public, and also reachable through the getter and setter; reset sets it to null.
     */
    public OnRefreshCompleteListener refreshCompleteListener;

    public GCLoadingView(Context context) {
        super(context);
    }

    public GCLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void onRefreshing();


    public abstract void onComplete();

    public abstract void setPullProgress(float progress);

    public abstract void onRelease();

    public abstract void onReset();

    public void startAnimation(ImageView frameImage, final int imageArrayId, final OnFrameAnimationListener onFrameAnimationListener) {
        // The container is built once, from the first imageArrayId, and then reused. Later calls
        // with another id play the first frames until reset clears the container. Looping is
        // turned off.
        if (animationsContainer == null) {
            animationsContainer = new AnimationsContainer(getContext(), imageArrayId, 58);
            animationsContainer.setLoop(false);
        }
        // A new animation is created on each call, and only the latest one is kept for
        // stopAnimation.
        frameAnimation = animationsContainer.createAnimation(frameImage);
        frameAnimation.setOnAnimationStoppedListener(new AnimationsContainer.OnAnimationStoppedListener() {
            @Override
            public void onAnimationStopped() {
                // The listener may be null; when set, it is told when the animation stops.
                if (onFrameAnimationListener != null) {
                    onFrameAnimationListener.onEnd();
                }
            }
        });
        frameAnimation.start();
    }

    public void stopAnimation() {
        if (frameAnimation != null) {
            frameAnimation.stop();
        }
    }

    @Override
    public void onPreload() {

    }

    @Override
    public void reset() {
        // Stops the current animation before the container is dropped, so a later startAnimation
        // builds a new one.
        stopAnimation();
        this.refreshCompleteListener = null;
        this.animationsContainer = null;
    }

    public OnRefreshCompleteListener getRefreshCompleteListener() {
        return refreshCompleteListener;
    }

    public void setRefreshCompleteListener(OnRefreshCompleteListener refreshCompleteListener) {
        this.refreshCompleteListener = refreshCompleteListener;
    }

    public interface OnRefreshCompleteListener {
        void onRefreshComplete();
    }

    public interface OnFrameAnimationListener {

        void onStart();

        void onEnd();

    }

    /**
     * These setters do nothing in this class, so a subclass that doesn't override them ignores the
     * call.
     */
    public void setTextColor(ColorStateList color) {
    }

    public void setTextColor(int color) {
    }

    public void setSubTextColor(ColorStateList color) {
    }

    public void setSubTextColor(int color) {
    }

    public void setPullImageDrawable(Drawable imageDrawable) {
    }

    public void setPullImageVisibility(int visibility) {
    }

    public void setPullLabel(String pullLabel) {
    }

    public void setRefreshingLabel(String refreshingLabel) {
    }

    public void setReleaseLabel(String releaseLabel) {
    }

    public void setHeaderTextVisibility(int visibility) {
    }

    public void setSubHeaderText(CharSequence label) {
    }

    public void setLoadingDrawable(Drawable imageDrawable) {
    }

    /**
     * Unlike the setters around them, these two must be implemented by every concrete subclass.
     */
    public abstract void setFrameImageBackground(Drawable drawable);

    public abstract void setFrameImageVisibility(int visibility);

    public void setLoadingVisibility(int visibility) {
    }

    public void setLoopAnimation(boolean isLooping) {
    }
}
