/*
 * CheckBox that enlarges its touch area and animates when checked. On each layout with changed
 * bounds it installs a TouchDelegate on its parent with extra pixels on every side, 20 to the left
 * and bottom and 6 to the top and right. toggle, which a click calls, plays a grow-and-settle
 * scale animation only when the box becomes checked; setChecked never animates.
 * playScaleInAnimation is a separate, caller-driven pop-in for making the box appear.
 */
package com.sankuai.xm.integration.mediapicker.picchooser.utils;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;

public class SmoothCheckbox extends CheckBox {
    /**
     * All four start at -1 so the very first layout always installs the touch delegate.
     */
    private int lastLeft = -1;
    private int lastRight = -1;
    private int lastBottom = -1;
    private int lastTop = -1;
    /**
     * Raw pixels, not density-independent units, so the extra touch area shrinks visually on
     * denser screens.
     */
    private int touchPaddingSmall = 6;
    private int touchPaddingLarge = 20;

    public SmoothCheckbox(Context context) {
        super(context);
    }

    public SmoothCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmoothCheckbox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Adds no behaviour: programmatic checks do not animate, only toggle does.
     */
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rebuilds the delegate only when bounds change, avoiding a new object on every layout
        // pass. A parent holds a single TouchDelegate, so this replaces any delegate set earlier.
        // Example: bounds (100,50,140,90) become the touch rect (80,44,146,110).
        if (left != lastLeft || top != lastTop || right != lastRight || bottom != lastBottom) {
            lastLeft = left;
            lastTop = top;
            lastRight = right;
            lastBottom = bottom;

            // let the touch zone expand a bit
            ((View) getParent()).setTouchDelegate(new TouchDelegate(new Rect(left - touchPaddingLarge, top - touchPaddingSmall,
                    right + touchPaddingSmall, bottom + touchPaddingLarge), this));
        }
    }

    @Override
    public void toggle() {
        super.toggle();
        if (isChecked()) {
            playCheckedAnimation();
        }
    }

    /**
     * Two-stage pop-in around the centre: a 300 ms scale from 0 to 1, then, when it ends, a 150 ms
     * scale from 0.5 to 1 for a slight bounce.
     */
    public void playScaleInAnimation() {
        setVisibility(View.VISIBLE);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(150);
                startAnimation(scaleAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(scaleAnimation);
    }

    public void playCheckedAnimation() {
        // Keyframes 0, 1, 0.8, 1 spread linearly over 500 ms make the box grow to full size, dip
        // to 80% and settle back.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1, 0.8f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1, 0.8f, 1f);
        ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(scaleX, scaleY);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scaleX = (float) animation.getAnimatedValue("scaleX");
                float scaleY = (float) animation.getAnimatedValue("scaleY");
                setScaleX(scaleX);
                setScaleY(scaleY);
            }

        });
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(500);
        valueAnimator.setRepeatCount(0);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.setTarget(this);
        valueAnimator.start();
    }
}
