// Stand-in for the MRN map component's conversion helpers: the display the map is shown on.
package com.meituan.android.mrn.component.map.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ConvertUtil {

    /** Size and density of the display a map is shown on. */
    public static class MapDisplayConfig {
        public final int widthPixels;
        public final int heightPixels;
        public final float density;

        public MapDisplayConfig(int widthPixels, int heightPixels, float density) {
            this.widthPixels = widthPixels;
            this.heightPixels = heightPixels;
            this.density = density;
        }

        @Override
        public String toString() {
            return widthPixels + "x" + heightPixels + "@" + density;
        }
    }

    public static MapDisplayConfig getMapDisplayConfig(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new MapDisplayConfig(metrics.widthPixels, metrics.heightPixels, metrics.density);
    }
}
