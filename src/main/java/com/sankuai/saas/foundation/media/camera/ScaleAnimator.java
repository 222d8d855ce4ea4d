/*
 * Pops a view from 1.2x down to normal size by running paired scaleX and scaleY animators.
 * startAnimation starts both and clearAnimation cancels both.
 */
package com.sankuai.saas.foundation.media.camera;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * 对焦框动画放大
 */
public class ScaleAnimator {
    public ObjectAnimator scaleX;
    public ObjectAnimator scaleY;

    public ScaleAnimator(View view) {
        scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.2f, 1f);
        // 0.75 × 800 gives 600 ms. Both axes use the same duration and overshoot interpolator, so
        // the scale stays uniform.
        scaleX.setDuration((long) (0.75f * 800));
        scaleX.setInterpolator(new OvershootInterpolator());

        scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1f);
        scaleY.setDuration((long) (0.75f * 800));
        scaleY.setInterpolator(new OvershootInterpolator());
    }

    public void clearAnimation() {
        scaleX.cancel();
        scaleY.cancel();
    }

    public void startAnimation() {
        scaleX.start();
        scaleY.start();
    }
}
