/*
 * Moves a marker to the TranslateAnimation's target position, starting from wherever the marker is
 * when this animator is constructed, and interpolates coordinates with its own evaluator.
 */
package com.sankuai.meituan.mapsdk.api.model.animation;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;

import com.sankuai.meituan.mapsdk.core.interfaces.IMarkerExt;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.animation.Animation;
import com.sankuai.meituan.mapsdk.maps.model.animation.TranslateAnimation;

public class TranslateAnimator extends BaseAnimator {
    public TranslateAnimator(final IMarkerExt marker, final Animation animation) {
        super(marker, animation);
        // The start is read from the marker now, not at start(). If the marker moves between
        // construction and start, the first frame puts it back at the old position.
        this.setObjectValues(marker.getPosition(), ((TranslateAnimation)this.animation).getToPosition());
        this.setEvaluator(new LatLngEvaluator());
    }

    @Override
    public void updateValue(final ValueAnimator animation) {
        this.marker.setPosition((LatLng)animation.getAnimatedValue());
    }

    // Linear interpolation between two coordinates
    public static class LatLngEvaluator implements TypeEvaluator<LatLng> {
        private LatLngEvaluator() {
        }

        /**
         * Interpolates latitude and longitude separately, each along a straight line: from (10,
         * 20) to (20, 40) at fraction 0.25 gives (12.5, 25).
         */
        @Override
        public LatLng evaluate(final float fraction, final LatLng startValue, final LatLng endValue) {
            final double startLatitude = startValue.latitude;
            final double startLongitude = startValue.longitude;
            final double endLatitude = endValue.latitude;
            final double endLongitude = endValue.longitude;
            return new LatLng(startLatitude + (endLatitude - startLatitude) * fraction, startLongitude + (endLongitude - startLongitude) * fraction);
        }
    }
}
