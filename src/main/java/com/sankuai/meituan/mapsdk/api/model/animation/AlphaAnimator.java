/*
 * Fades a marker by animating its alpha from the AlphaAnimation's start value to its end value,
 * taking timing, repeat settings and listener forwarding from BaseAnimator.
 */
package com.sankuai.meituan.mapsdk.api.model.animation;

import android.animation.ValueAnimator;

import com.sankuai.meituan.mapsdk.core.interfaces.IMarkerExt;
import com.sankuai.meituan.mapsdk.maps.model.animation.AlphaAnimation;
import com.sankuai.meituan.mapsdk.maps.model.animation.Animation;

public class AlphaAnimator extends BaseAnimator {
    public AlphaAnimator(final IMarkerExt marker, final Animation animation) {
        super(marker, animation);
        float from = ((AlphaAnimation)this.animation).getFromAlpha();
        float to = ((AlphaAnimation)this.animation).getToAlpha();
        this.setObjectValues(from, to);
    }

    @Override
    public void updateValue(final ValueAnimator animation) {
        // Each frame writes the interpolated Float straight to the marker's alpha.
        this.marker.setAlpha((Float)animation.getAnimatedValue());
    }
}
