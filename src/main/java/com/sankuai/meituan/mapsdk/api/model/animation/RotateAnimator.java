/*
 * Rotates a marker about a pivot by animating its rotate angle between the negated start and end
 * degrees of a RotateAnimation.
 */
package com.sankuai.meituan.mapsdk.api.model.animation;

import android.animation.ValueAnimator;

import com.sankuai.meituan.mapsdk.core.interfaces.IMarkerExt;
import com.sankuai.meituan.mapsdk.maps.model.animation.Animation;
import com.sankuai.meituan.mapsdk.maps.model.animation.RotateAnimation;

public class RotateAnimator extends BaseAnimator {
    public RotateAnimator(final IMarkerExt markerExt, final Animation animation) {
        super(markerExt, animation);
        // Degrees are negated, so 30 to 90 runs the angle from -30 to -90.
        float from = 0.0f - ((RotateAnimation)this.animation).getFromDegree();
        float to = 0.0f - ((RotateAnimation)this.animation).getToDegree();
        this.setObjectValues(from, to);
    }

    @Override
    public void updateValue(final ValueAnimator animation) {
        // The anchor is reset to the pivot on every frame, before the angle is applied.
        this.marker.setAnchor(((RotateAnimation)this.animation).getPivotX(), ((RotateAnimation)this.animation).getPivotY());
        this.marker.setRotateAngle((float)animation.getAnimatedValue());
    }
}
