/*
 * Builds paired scaleX and scaleY animators that shrink a view from 1.2 to 1.0 with an overshoot;
 * startAnimation runs them together.
 */
package com.sankuai.saas.extension.mrn.view.scannerview;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * 缩放动画
 */
public class ScaleAnimator {

    public ObjectAnimator scaleXAnimator;
    public ObjectAnimator scaleYAnimator;

    public ScaleAnimator(View view) {
        scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1.2f, 1.0f);
        // Both animators share the 600 ms duration and the interpolator type, so the two axes stay
        // in step.
        scaleXAnimator.setDuration(600);
        scaleXAnimator.setInterpolator(new OvershootInterpolator());
        scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1.0f);
        scaleYAnimator.setDuration(600);
        scaleYAnimator.setInterpolator(new OvershootInterpolator());
    }

    public void startAnimation() {
        scaleXAnimator.start();
        scaleYAnimator.start();
    }
}
