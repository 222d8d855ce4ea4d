// Stand-in for the React Native UI manager: dp/sp to pixel conversions.
package com.facebook.react.uimanager;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class PixelUtil {

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static float toPixelFromDIP(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, metrics());
    }

    /** dp to pixels under the React Native fork's own name for it. */
    public static float l(float value) {
        return toPixelFromDIP(value);
    }

    public static float toPixelFromDIP(double value) {
        return toPixelFromDIP((float) value);
    }

    public static float toPixelFromSP(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, metrics());
    }

    public static float toPixelFromSP(double value) {
        return toPixelFromSP((float) value);
    }

    public static float toDIPFromPixel(float value) {
        return value / metrics().density;
    }

    public static float getDisplayMetricDensity() {
        return metrics().density;
    }

    /** value dp in pixels of the context's display. */
    public static float toPixelFromDIP(Context context, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /** The density the context's resources use (an app may adapt it). */
    public static int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /** The screen's own density, whatever the context's resources say. */
    public static int getSystemDensityDpi(Context context) {
        return metrics().densityDpi;
    }
}
