/*
 * Lazily creates one shared Yoga configuration on the first get() and returns that same instance
 * afterwards; its point scale factor of zero turns off Yoga's rounding of layout values to the
 * pixel grid.
 */
package com.dianping.picasso.yoga;

import com.facebook.yoga.YogaConfig;

public class PicassoYogaConfigProvider {
    private static YogaConfig YOGA_CONFIG;

    public static YogaConfig get() {
        if (YOGA_CONFIG == null) {
            YOGA_CONFIG = new YogaConfig();
            YOGA_CONFIG.setPointScaleFactor(0.0f);
        }
        return YOGA_CONFIG;
    }
}
