/*
 * Grows or shrinks a marker by animating one scale factor from the ScaleAnimation's start value to
 * its end value; BaseAnimator supplies timing and listeners.
 */
package com.sankuai.meituan.mapsdk.api.model.animation;

import android.animation.ValueAnimator;

import com.sankuai.meituan.mapsdk.core.interfaces.IMarkerExt;
import com.sankuai.meituan.mapsdk.maps.model.animation.Animation;
import com.sankuai.meituan.mapsdk.maps.model.animation.ScaleAnimation;

public class ScaleAnimator extends BaseAnimator {
    public ScaleAnimator(final IMarkerExt marker, final Animation animation) {
        super(marker, animation);
        float from = ((ScaleAnimation)this.animation).getFromScale();
        float to = ((ScaleAnimation)this.animation).getToScale();
        this.setObjectValues(from, to);
    }

    @Override
    public void updateValue(final ValueAnimator animation) {
        // A single factor goes to the marker on each frame, with no separate x and y values.
        this.marker.setScale((float)animation.getAnimatedValue());
    }
}
