package com.sankuai.meituan.mapsdk.maps;

import android.content.Context;
import android.content.res.Resources;

import com.sankuai.meituan.mapsdk.mapcore.MTMapServiceCenter;

/**
 * The screen density that the map converts dp and pixels with.
 */
public class DensityUtils {

    /**
     * The density of the map's context (the system's where the map SDK has no context yet).
     */
    public static float getDensity() {
        Context context = MTMapServiceCenter.getContext();
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return resources.getDisplayMetrics().density;
    }
}
