/*
 * Holds a utility class that cannot be instantiated, whose nested TypeEvaluator interpolates
 * latitude and longitude separately between two LatLng values for Android property animations.
 */
package com.sankuai.meituan.mapsdk.core.location;

import android.animation.TypeEvaluator;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;

public class Utils {
    /**
     * 禁止实例化
     */
    public Utils() {
        throw new UnsupportedOperationException("Utility classes should not be constructed.");
    }

    /**
     * The type Lat lng evaluator.
     */
    public static class LatLngEvaluator implements TypeEvaluator<LatLng> {

        @Override
        public LatLng evaluate(float animationPercent, LatLng latLngStart, LatLng latLngEnd) {

            // The fraction is shifted ahead by 0.05 and capped at 1. A fraction of 0.5 gives 55%
            // of the way, and any fraction from 0.95 up lands exactly on the end point.
            animationPercent = (float) (animationPercent + 0.05);

            double animationPercent2 = 1;
            if (animationPercent < 1) {
                animationPercent2 = animationPercent;
            }


            final double latitude = latLngStart.latitude + (latLngEnd.latitude - latLngStart.latitude)
                    * animationPercent2;
            final double longitude = latLngStart.longitude + (latLngEnd.longitude - latLngStart.longitude)
                    * animationPercent2;

            return new LatLng(latitude, longitude);
        }
    }
}
